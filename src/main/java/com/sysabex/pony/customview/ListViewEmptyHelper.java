/*
 * Wraps an empty-state container and its text label found inside a caller-supplied view, letting
 * callers set the message, clear the background and toggle visibility.
 */
package com.sysabex.pony.customview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysabex.pony.R;

public class ListViewEmptyHelper {
    private RelativeLayout emptyContainerView;
    private TextView textshow;

    /**
     * Both views are looked up inside the given view, so it must contain both list_emptyview ids;
     * the Context argument is not used.
     */
    public ListViewEmptyHelper(Context mContext,View view){
        emptyContainerView = (RelativeLayout)view.findViewById(R.id.list_emptyview);
        textshow = (TextView)view.findViewById(R.id.list_emptyview_text);
    }

    public ListViewEmptyHelper setShowText(String content){
        textshow.setText(content);
        return this;
    }

    public void setBackgroundTransparent(){
       emptyContainerView.setBackgroundResource(R.color.transparent);
    }

    public void show(){
        emptyContainerView.setVisibility(View.VISIBLE);
    }

    public void hide(){
        emptyContainerView.setVisibility(View.GONE);
    }
}
