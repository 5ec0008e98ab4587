/*
 * Adds a selection mark to the rows built by CouponListAdapter: after the parent builds or reuses
 * a row, the selected image is shown only on the row at selectPosition.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.CouponListEntity;

import java.util.List;

/**
 * 可用优惠券列表：可用券的样式，选中的一行显示选中标记
 */
public class CanUseCouponListAdapter extends CouponListAdapter {

    /**
     * -1 matches no position, so no row shows the mark.
     */
    private int selectPosition = -1;//-1:未选

    public CanUseCouponListAdapter(Context context) {
        super(context);
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Appends usable coupons and marks the row at selectPosition (-1 marks none).
     */
    @Override
    public void addItems(List<CouponListEntity.Data.CouponEntity> list, int selectPosition) {
        this.selectPosition = selectPosition;
        // The selection is stored first, then the rows go to the parent's two-argument addItems
        // with 0 as its second argument.
        super.addItems(list, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Visibility is set both ways because the parent may hand back a reused view; the row
        // layout must contain adapter_coupon_selectedImg.
        view.findViewById(R.id.adapter_coupon_selectedImg).setVisibility(position == selectPosition ? View.VISIBLE : View.GONE);
        return view;
    }
}
