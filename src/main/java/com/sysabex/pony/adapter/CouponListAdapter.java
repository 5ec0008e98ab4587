/*
 * Renders coupon rows for a list view, styling every row by one adapter-wide state rather than by
 * per-item data. Callers pass the state with each batch through addItems(list, state); getView
 * reuses or inflates a row and caches its views in a CouponViewHolder via the view tag. bindData
 * then picks orange colours for state 0, or grey colours plus a used/expired stamp for state 1,
 * before filling in amount, city, name and validity range.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.CouponListEntity;
import com.sysabex.pony.customview.CornerImageView;

import java.util.List;

public class CouponListAdapter extends BaseListAdapter<CouponListEntity.Data.CouponEntity> {

    /**
     * Shared by all rows: bindData reads it at bind time, so after a later addItems call every row
     * drawn from then on, older coupons included, uses the newest state.
     */
    int state = 0;//0:可用 1:历史(已使用/已过期)

    public CouponListAdapter(Context ctx){
        super(ctx);
    }

    public void addItems(List<CouponListEntity.Data.CouponEntity> list, int state){
        // Set before the list goes to the base class, so any row bound after this call already
        // sees the new value.
        this.state = state;
        addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        if(convertView == null){
            // Inflated without a parent; the holder is kept in the view tag so recycled rows skip
            // the findViewById lookups.
            convertView = mInflater.inflate(R.layout.adapterview_coupon,null);
            holder = new CouponViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (CouponViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    class CouponViewHolder{
        TextView rmbSign;
        TextView moneyNum;
        TextView name;
        TextView validDate;
        TextView cityName;
        TextView leftLine;
        CornerImageView imgSelect;
        CornerImageView imgusestate;

        CouponViewHolder(View view){
            name = (TextView) view.findViewById(R.id.adapter_coupon_name);
            validDate = (TextView) view.findViewById(R.id.adapter_coupon_validDate);
            cityName = (TextView) view.findViewById(R.id.adapter_coupon_city);
            rmbSign = (TextView) view.findViewById(R.id.adapter_coupon_RMBsign);
            moneyNum = (TextView) view.findViewById(R.id.adapter_coupon_moneynum);
            leftLine = (TextView) view.findViewById(R.id.adapter_coupon_rightLine);
            imgSelect = (CornerImageView) view.findViewById(R.id.adapter_coupon_selectedImg);
            imgusestate = (CornerImageView) view.findViewById(R.id.adapter_coupon_stateimg);
        }


        public void bindData(CouponListEntity.Data.CouponEntity couponEntity){
            // The selection marker is hidden for every coupon here. A state other than 0 or 1
            // skips both branches below, leaving colours and the stamp as the recycled row last
            // had them.
            imgSelect.setVisibility(View.GONE);

            if(state == 0){//可用优惠券
                name.setTextColor(mContext.getResources().getColor(R.color.myorange));
                imgusestate.setVisibility(View.GONE);
                rmbSign.setTextColor(mContext.getResources().getColor(R.color.myorange));
                moneyNum.setTextColor(mContext.getResources().getColor(R.color.myorange));
                leftLine.setBackgroundResource(R.drawable.coupon_line_corner_orange_shape);
            }else if(state == 1){//不可用 状态显示
                name.setTextColor(mContext.getResources().getColor(R.color.textgray));
                rmbSign.setTextColor(mContext.getResources().getColor(R.color.textgray));
                moneyNum.setTextColor(mContext.getResources().getColor(R.color.textgray));
                leftLine.setBackgroundResource(R.drawable.coupon_line_corner_gray_shape);
                imgusestate.setVisibility(View.VISIBLE);

                // Status 2 shows the used stamp; 3 and any other value get the expired stamp.
                if(couponEntity.getValidStatus() == 2){
                    imgusestate.setImageResource(R.mipmap.coupon_adapter_used_img);
                }else if(couponEntity.getValidStatus() == 3){
                    imgusestate.setImageResource(R.mipmap.coupon_adapter_overtime_img);
                }else{
                    imgusestate.setImageResource(R.mipmap.coupon_adapter_overtime_img);
                }
            }
            moneyNum.setText(couponEntity.getAmount());
            String city = couponEntity.getCity();
            // A null or empty city means the coupon applies nationwide; otherwise a city such as X
            // becomes '限 X 使用'.
            if(TextUtils.isEmpty(city)){
                cityName.setText("全国通用");
            }else{
                cityName.setText("限 "+city+" 使用");
            }
            name.setText(couponEntity.getName());
            // Start and end dates are joined by '至', e.g. start A and end B show as 'A至B'.
            validDate.setText(couponEntity.getValidStartDate()+"至"+couponEntity.getValidDate());
        }
    }
}
