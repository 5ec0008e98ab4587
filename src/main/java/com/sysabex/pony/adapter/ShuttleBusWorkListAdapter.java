/*
 * Fills shuttle-bus work rows, choosing between an enterprise layout and a personal layout from
 * each item's isEnterprise flag. Personal rows show a price, and show a struck-through original
 * price only when that price is positive. Enterprise rows hide both prices. A holder built once
 * per inflated row caches the views and is re-bound on every getView call.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.ShuttleBusWorkListEntity;

/**
 * 班车工作列表
 */
public class ShuttleBusWorkListAdapter extends BaseListAdapter<ShuttleBusWorkListEntity.Data.ShuttleBusWorkEntity> {


    public ShuttleBusWorkListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder rides on the row view's tag, so a recycled row skips inflation and the view
        // lookups.
        WorkViewHolder wholder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapterview_shuttlebus_work, null);
            wholder = new WorkViewHolder(convertView);
            convertView.setTag(wholder);
        } else {
            wholder = (WorkViewHolder) convertView.getTag();
        }
        wholder.bindData(getItem(position));
        return convertView;
    }

    class WorkViewHolder {
        private TextView personalSBbusNo;
        private TextView enterpriseSBbusNo;
        private TextView startTime;
        private TextView startStationName;
        private TextView endStationNmae;
        private TextView isFavorite;
        private TextView ticketPrice;
        private TextView originalTicketPrice;
        private LinearLayout personalSBbg;
        private LinearLayout enterpriseSBbg;

        WorkViewHolder(View parent) {
            personalSBbg = (LinearLayout) parent.findViewById(R.id.adapter_shuttlebus_work_person_Bg);
            personalSBbusNo = (TextView) parent.findViewById(R.id.adapter_shuttlebus_work_busNo);
            enterpriseSBbg = (LinearLayout) parent.findViewById(R.id.adapter_shuttlebus_work_enterprise_Bg);
            enterpriseSBbusNo = (TextView) parent.findViewById(R.id.adapter_shuttlebus_work_enterprise_busNo);
            isFavorite = (TextView) parent.findViewById(R.id.adapter_shuttlebus_work_isFavorite);
            startTime = (TextView) parent.findViewById(R.id.adapter_shuttlebus_work_startTime);
            startStationName = (TextView) parent.findViewById(R.id.adapter_shuttlebus_work_startStation);
            endStationNmae = (TextView) parent.findViewById(R.id.adapter_shuttlebus_work_endStation);
            originalTicketPrice = (TextView) parent.findViewById(R.id.adapter_shuttlebus_work_originalTicketPrice);
            // The paint flags are set once, when the holder is built, and they stay on that
            // TextView through every re-bind.
            originalTicketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); //设置中划线并加清晰
            ticketPrice = (TextView) parent.findViewById(R.id.adapter_shuttlebus_work_ticketPrice);
        }

        public void bindData(ShuttleBusWorkListEntity.Data.ShuttleBusWorkEntity data) {
            // Only the value 1 selects the enterprise layout; every other value falls to the
            // personal one. Each branch sets visibility on both backgrounds and both price views,
            // so a recycled row cannot show the wrong layout or a stale price.
            if (data.getIsEnterprise() == 1) {
                personalSBbg.setVisibility(View.GONE);
                personalSBbusNo.setText("---");
                enterpriseSBbusNo.setText(data.getBusnumName());
                enterpriseSBbg.setVisibility(View.VISIBLE);
                ticketPrice.setVisibility(View.GONE);
                originalTicketPrice.setVisibility(View.GONE);
            } else {
                enterpriseSBbg.setVisibility(View.GONE);
                enterpriseSBbusNo.setText("---");
                personalSBbusNo.setText(data.getBusnumName());
                personalSBbg.setVisibility(View.VISIBLE);
                ticketPrice.setText(data.getTicketPrice() + "元");
                ticketPrice.setVisibility(View.VISIBLE);
                // Example: a ticket price of 5 with an original price of 8 shows "5元" next to a
                // struck "8元". An original price of 0 or less empties the struck text and hides
                // it.
                if (data.getOriginalTicketPrice() > 0) {
                    originalTicketPrice.setText(data.getOriginalTicketPrice() + "元");
                    originalTicketPrice.setVisibility(View.VISIBLE);
                } else {
                    originalTicketPrice.setText("");
                    originalTicketPrice.setVisibility(View.GONE);
                }
            }
            personalSBbusNo.setText(data.getBusnumName());
            startTime.setText(data.getStartTime() + "发车");
            startStationName.setText(data.getStartStationName());
            endStationNmae.setText(data.getEndStationName());
            // The favorite mark is shown only for the value 1 and hidden otherwise, so recycled
            // rows are reset.
            if (data.getIsFavo() == 1) {
                isFavorite.setVisibility(View.VISIBLE);
            } else {
                isFavorite.setVisibility(View.GONE);
            }
        }
    }

}
