/*
 * Bottom action sheet offering the navigation apps installed on the device, found through
 * JumpMapControl.isAppInstalled for three package constants. initViews hides the rows of missing
 * apps, counts the shown rows and picks which separators to display. A map row click calls the
 * matching OnMapSelectClickListener method if one is set and then dismisses; the cancel row only
 * dismisses.
 */
package com.sysabex.pony.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.controller.JumpMapControl;

public class MapSelectDialog extends Dialog implements View.OnClickListener {

    private Context context = null;
    private TextView tvgaodemap;
    private TextView tvbaidumap;
    private TextView tvtencentmap;
    private TextView canclebtn;
    private View firstline;
    private View secondline;
    /**
     * Incremented once per installed app in initViews, so it ends between 0 and 3.
     */
    private int shownMapCount = 0;
    private boolean isGaodeShow;
    private boolean isBaiduShow;
    private boolean isQQShow;
    private OnMapSelectClickListener onMapSelectClickListener = null;

    public MapSelectDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    private void initViews() {
        tvgaodemap = (TextView) findViewById(R.id.navi_gaodemap);
        firstline = findViewById(R.id.navi_first_line);
        tvbaidumap = (TextView) findViewById(R.id.navi_baidumap);
        secondline = findViewById(R.id.navi_second_line);
        tvtencentmap = (TextView) findViewById(R.id.navi_tencentmap);
        canclebtn = (TextView) findViewById(R.id.navi_cancelbtn);

        tvgaodemap.setOnClickListener(this);
        tvbaidumap.setOnClickListener(this);
        tvtencentmap.setOnClickListener(this);
        canclebtn.setOnClickListener(this);
        if (JumpMapControl.isAppInstalled(context,JumpMapControl.GAODE_MAP_PACKAGE)) {
            tvgaodemap.setVisibility(View.VISIBLE);
            isGaodeShow = true;
            shownMapCount++;
        } else {
            tvgaodemap.setVisibility(View.GONE);
            isGaodeShow = false;
        }
        if (JumpMapControl.isAppInstalled(context,JumpMapControl.BAIDU_MAP_PACKAGE)) {
            tvbaidumap.setVisibility(View.VISIBLE);
            isBaiduShow = true;
            shownMapCount++;
        } else {
            tvbaidumap.setVisibility(View.GONE);
            isBaiduShow = false;
        }
        if (JumpMapControl.isAppInstalled(context,JumpMapControl.TENCENT_MAP_PACKAGE)) {
            tvtencentmap.setVisibility(View.VISIBLE);
            isQQShow = true;
            shownMapCount++;
        } else {
            tvtencentmap.setVisibility(View.GONE);
            isQQShow = false;
        }
        // firstline shows whenever Gaode is visible with one other app, secondline only when Baidu
        // and Tencent are both visible; e.g. Gaode and Tencent installed gives a count of 2 and
        // the first branch. A count of 0 matches no case, so both separators keep their layout
        // visibility.
        switch (shownMapCount) {
            case 1:
                firstline.setVisibility(View.GONE);
                secondline.setVisibility(View.GONE);
                break;
            case 2:
                if ((isGaodeShow && isBaiduShow) || (isGaodeShow && isQQShow)) {
                    firstline.setVisibility(View.VISIBLE);
                    secondline.setVisibility(View.GONE);
                } else if (isBaiduShow && isQQShow) {
                    firstline.setVisibility(View.GONE);
                    secondline.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                firstline.setVisibility(View.VISIBLE);
                secondline.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mapselect);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
        // Anchors the sheet to the bottom at full width and content height; with bottom gravity,
        // lp.y lifts it 20 pixels above the bottom edge.
        Window dialogWindow = getWindow();  //设置弹出底部

        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 20;
        dialogWindow.setAttributes(lp);
    }

    public void setOnMapSelectClickListener(OnMapSelectClickListener listener) {
        onMapSelectClickListener = listener;
    }

    /**
     * When no listener is set, a map row click only closes the sheet.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi_gaodemap:
                if (onMapSelectClickListener != null) {
                    onMapSelectClickListener.onGaodeNaviClick();
                }
                dismiss();
                break;
            case R.id.navi_baidumap:
                if (onMapSelectClickListener != null) {
                    onMapSelectClickListener.onBaiduNaviClick();
                }
                dismiss();
                break;
            case R.id.navi_tencentmap:
                if (onMapSelectClickListener != null) {
                    onMapSelectClickListener.onTencentNaviClick();
                }
                dismiss();
                break;
            case R.id.navi_cancelbtn:
                dismiss();
                break;
        }
    }


    /**
     * One callback per map row; the caller performs the navigation to the chosen app.
     */
    public interface OnMapSelectClickListener {

        void onBaiduNaviClick();

        void onGaodeNaviClick();

        void onTencentNaviClick();
    }
}
