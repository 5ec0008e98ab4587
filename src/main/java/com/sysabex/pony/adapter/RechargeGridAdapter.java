/*
 * Turns recharge option entities into grid cells. getView inflates a cell only when no recycled
 * one is offered, caches its three views in a RechargeConfigViewHolder kept as the view's tag, and
 * passes the item plus its position to bindData, which styles and fills the cell. The item list,
 * mInflater and mContext are inherited from BaseListAdapter.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.RechargeConfigListEntity;

/**
 * 充值首页面GridView列表的适配器
 */
public class RechargeGridAdapter extends BaseListAdapter<RechargeConfigListEntity.Data.RechargeConfigEntity> {

    public RechargeGridAdapter(Context context) {
        super(context);
    }

    /**
     * The holder stored with setTag when the cell is inflated is read back with getTag on reuse,
     * so findViewById runs once per cell instead of on every scroll.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeConfigViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.adapterview_recharge_list, null);
            viewHolder = new RechargeConfigViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RechargeConfigViewHolder) convertView.getTag();
        }
        viewHolder.bindData(this.getItem(position), position);
        return convertView;
    }

    /**
     * Declared as an inner, non-static class so that bindData can reach the adapter's mContext for
     * color lookups.
     */
    class RechargeConfigViewHolder {
        RelativeLayout relativeLayout;
        TextView rechargemoneynum;
        TextView rechargegivemoney;

        /**
         * Looks up the cell's container and its two text views once; the holder then keeps them
         * for every later bind of the same cell.
         */
        RechargeConfigViewHolder(View view) {
            this.relativeLayout = (RelativeLayout) view.findViewById(R.id.recharge_adapter_rela);
            this.rechargemoneynum = (TextView) view.findViewById(R.id.recharge_adapter_moneynum);
            this.rechargegivemoney = (TextView) view.findViewById(R.id.recharge_adapter_givemoneynum);
        }

        /**
         * Only position 0 gets the selected background and white give-amount text; every other
         * position gets the unselected look back, as a recycled cell may carry it. Amounts get the
         * 元 suffix, so a recharge of 100 that gives 120 shows "100元" and "得120元".
         */
        public void bindData(RechargeConfigListEntity.Data.RechargeConfigEntity entity, int position) {
            if (position == 0) {
                relativeLayout.setBackgroundResource(R.drawable.recharge_selected_bg_shape);
                rechargegivemoney.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                relativeLayout.setBackgroundResource(R.drawable.recharge_noselected_bg_shape);
                rechargegivemoney.setTextColor(mContext.getResources().getColor(R.color.textred));
            }
            rechargemoneynum.setText(entity.getRechargeAmount() + "元");
            rechargegivemoney.setText("得" + entity.getTotalAmount() + "元");
        }
    }

}
