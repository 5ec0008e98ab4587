/*
 * Fills recharge history rows. getView reuses or inflates a row and caches its three text views in
 * a RechargeHistoryViewHolder. bindData then writes a payment description, the amount and the pay
 * time from each entity. The description depends on two codes: payType picks the payment channel,
 * and category separates the bonus amount from the amount paid through that channel.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.RechargeHistoryListEntity;

import java.text.DecimalFormat;

/**
 * 充值记录列表适配器
 */
public class RechargeHistoryListAdapter extends BaseListAdapter<RechargeHistoryListEntity.Data.RechargeHistoryEntity> {

    public RechargeHistoryListAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeHistoryViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.adapterview_recharge_history, null);
            viewHolder = new RechargeHistoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RechargeHistoryViewHolder) convertView.getTag();
        }
        viewHolder.bindData(this.getItem(position));
        return convertView;
    }

    class RechargeHistoryViewHolder {
        private TextView paymode;
        private TextView paymoney;
        private TextView paytime;

        RechargeHistoryViewHolder(View view) {
            this.paymode = (TextView) view.findViewById(R.id.recharge_history_paymode);
            this.paymoney = (TextView) view.findViewById(R.id.recharge_history_paymoneynum);
            this.paytime = (TextView) view.findViewById(R.id.recharge_history_paytime);
        }

        public void bindData(RechargeHistoryListEntity.Data.RechargeHistoryEntity entity) {
            // The optional fraction digit drops a trailing zero, so an amount of 50.0 reads "50"
            // and 12.5 reads "12.5" inside the description.
            DecimalFormat decimalFormat = new DecimalFormat("#####0.#");
            //最多保留1位小数
            String amount = decimalFormat.format(entity.getAmount());
            int category = entity.getCategory();
            // payType 1 and 2 use the same bonus text for category 1 and differ only in the
            // channel named for category 2; payType 3 ignores category, and any other payType
            // shows "---".
            switch (entity.getPayType()) {
                case 1:
                    //充值赠送金额、支付宝充值
                    if (category == 1) {
                        paymode.setText("充值赠送金额" + amount + "元");
                    } else if (category == 2) {
                        paymode.setText("支付宝充值" + amount + "元");
                    }
                    break;
                case 2:
                    //充值赠送金额、微信充值
                    if (category == 1) {
                        paymode.setText("充值赠送金额" + amount + "元");
                    } else if (category == 2) {
                        paymode.setText("微信充值" + amount + "元");
                    }
                    break;
                case 3:
                    paymode.setText("奖励充值" + amount + "元");
                    break;
                default:
                    paymode.setText("---");
                    break;
            }
            //保留1位小数
            DecimalFormat df = new DecimalFormat("#####0.0");
            paymoney.setText(df.format(entity.getAmount()));
            // The pay time is shown exactly as the entity holds it, without any parsing.
            paytime.setText(entity.getPayTime());
        }
    }

}
