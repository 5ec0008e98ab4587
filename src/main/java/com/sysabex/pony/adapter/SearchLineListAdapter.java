/*
 * Shows search results for bus runs. getView reuses or inflates a row and caches its seven text
 * views in a SearchLineViewHolder. Its bindData writes the bus number, departure time, both
 * stations and the fare from one entity. A struck-through original fare appears only when the
 * entity carries a positive one.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.SearchLineListEntity;

/**
 * 车次搜索结果列表的适配器
 */
public class SearchLineListAdapter extends BaseListAdapter<SearchLineListEntity.Data.SearchLineEntity> {

    public SearchLineListAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SearchLineViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.adapterview_shuttlebus_work, null);
            viewHolder = new SearchLineViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchLineViewHolder) convertView.getTag();
        }
        viewHolder.bindData(this.getItem(position));
        return convertView;
    }

    class SearchLineViewHolder {
        private TextView busNo;
        private TextView isFavorite;
        private TextView startTime;
        private TextView startStationName;
        private TextView endStationNmae;
        private TextView ticketPrice;
        private TextView originalTicketPrice;

        SearchLineViewHolder(View view) {
            this.busNo = (TextView) view.findViewById(R.id.adapter_shuttlebus_work_busNo);
            this.isFavorite = (TextView) view.findViewById(R.id.adapter_shuttlebus_work_isFavorite);
            this.startTime = (TextView) view.findViewById(R.id.adapter_shuttlebus_work_startTime);
            this.startStationName = (TextView) view.findViewById(R.id.adapter_shuttlebus_work_startStation);
            this.endStationNmae = (TextView) view.findViewById(R.id.adapter_shuttlebus_work_endStation);
            this.ticketPrice = (TextView) view.findViewById(R.id.adapter_shuttlebus_work_ticketPrice);
            this.originalTicketPrice = (TextView) view.findViewById(R.id.adapter_shuttlebus_work_originalTicketPrice);
            // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing.
            // Doing this in the holder constructor applies it once per row view, and the recycled
            // row keeps it.
            originalTicketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        }

        public void bindData(SearchLineListEntity.Data.SearchLineEntity entity) {
            busNo.setText(entity.getBusnumName());
            // The start time is followed by "发车", the departure marker.
            startTime.setText(entity.getStartTime() + "发车");
            startStationName.setText(entity.getStartStationName());
            endStationNmae.setText(entity.getEndStationName());
            ticketPrice.setText(entity.getTicketPrice()+"元");
            // The favorite marker is hidden on every row, whatever the entity holds.
            isFavorite.setVisibility(View.GONE);
            // Both branches set text and visibility because rows are recycled. With a fare of 8
            // and an original of 10, the row shows "8元" and a struck "10元". An original of 0
            // clears the text and hides the view, so no earlier row's price stays.
            if (entity.getOriginalTicketPrice()>0) {
                originalTicketPrice.setText(entity.getOriginalTicketPrice()+"元");
                originalTicketPrice.setVisibility(View.VISIBLE);
            }else {
                originalTicketPrice.setText("");
                originalTicketPrice.setVisibility(View.GONE);
            }
        }
    }

}
