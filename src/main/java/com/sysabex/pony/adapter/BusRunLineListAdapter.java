/*
 * Shows bus lines with name, end stations, running hours, interval and fare, and an original fare
 * beside the fare. Each row view keeps a ViewHolder in its tag, so child lookups and the
 * strike-through paint setup run only when a view is first inflated.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.BusRunLineListEntity;

/**
 * 巴士列表
 */
public class BusRunLineListAdapter extends BaseListAdapter<BusRunLineListEntity.Data.BusRunLineEntity> {

    public BusRunLineListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A reused view already carries its holder in the tag, so inflation and lookups are
        // skipped.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapterview_busrunline, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        private TextView busName;
        private TextView startStation;
        private TextView endStation;
        private TextView runTime;
        private TextView intervalTime;
        private TextView ticketPrice;
        private TextView originalPrice;

        ViewHolder(View view) {
            busName = (TextView) view.findViewById(R.id.adapter_busrunline_busName);
            startStation = (TextView) view.findViewById(R.id.adapter_busrunline_startStation);
            endStation = (TextView) view.findViewById(R.id.adapter_busrunline_endStation);
            runTime = (TextView) view.findViewById(R.id.adapter_busrunline_runTime);
            intervalTime = (TextView) view.findViewById(R.id.adapter_busrunline_intervalTime);
            ticketPrice = (TextView) view.findViewById(R.id.adapter_busrunline_price);
            originalPrice = (TextView) view.findViewById(R.id.adapter_busrunline_originalPrice);
            // setFlags replaces all paint flags with strike-through plus anti-aliasing; done once
            // here because the holder stays with this view for its lifetime.
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        /**
         * The original price is shown struck through only when it differs from the price paid.
         */
        public void bindData(BusRunLineListEntity.Data.BusRunLineEntity entity) {
            busName.setText(entity.getBusName());
            startStation.setText(entity.getStartStationName());
            endStation.setText(entity.getEndStationName());
            // Start and end times are joined by a dash, e.g. "07:00" and "09:00" become
            // "07:00-09:00".
            runTime.setText(entity.getRunStartTime() + "-" + entity.getRunEndTime());
            // The interval is wrapped in words, e.g. 15 becomes "间隔15分钟".
            intervalTime.setText("间隔" + entity.getIntervalTime() + "分钟");
            ticketPrice.setText(entity.getTicketPrice() + "元");
            originalPrice.setText(entity.getOriginalTicketPrice() + "元");
            // The two getters are compared with ==, and visibility is set in both branches so that
            // a reused row does not keep the previous row's state.
            originalPrice.setVisibility(entity.getOriginalTicketPrice() == entity.getTicketPrice() ? View.GONE : View.VISIBLE);
        }
    }
}
