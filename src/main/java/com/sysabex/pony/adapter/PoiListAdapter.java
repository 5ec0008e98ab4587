/*
 * Lists place search results by name and address and can highlight one chosen row. Highlighting is
 * turned on only by the constructor's flag; the chosen index lives in selectPosition, which
 * bindData compares with each row's position.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.SearchListEntity;

public class PoiListAdapter extends BaseListAdapter<SearchListEntity> {
    /**
     * -1 means no row is chosen; setSelectPosition does not refresh the list, so callers must
     * redraw for visible rows to change colour.
     */
    private int selectPosition = -1;
    private boolean isSelect = false;

    public PoiListAdapter(Context ctx,boolean isSelect) {
        super(ctx);
        this.isSelect = isSelect;
    }

    public void setSelectPosition(int position){
        this.selectPosition = position;
    }

    public int getSelectPosition(){
        return this.selectPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.adapterview_poilist,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position),position);
        return convertView;
    }

    class ViewHolder{
        private TextView poiName;
        private TextView poiAddr;

        ViewHolder(View view){
            poiName = (TextView) view.findViewById(R.id.adapter_poilist_poiName);
            poiAddr = (TextView) view.findViewById(R.id.adapter_poilist_poiAddr);
        }

        public void bindData(SearchListEntity entity,int pos){
            poiName.setText(entity.getPoiname());
            poiAddr.setText(entity.getAddress());
            // With the flag off the name colour is never touched, keeping the layout's own colour.
            // With it on, e.g. selectPosition 2, row 2 turns orange and every other row is reset
            // to black, which also clears a recycled row's old highlight.
            if(isSelect) {
                if (pos == selectPosition) {
                    poiName.setTextColor(mContext.getResources().getColor(R.color.myorange));
                } else {
                    poiName.setTextColor(mContext.getResources().getColor(R.color.textblack));
                }
            }
        }
    }
}
