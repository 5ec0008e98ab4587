/*
 * Shows the user's saved lines: request time, start and end stops with departure and arrival
 * times. getView recycles or inflates a row and caches its views in a ViewHolder stored as the
 * view tag; bindData then writes each entity's fields into those views.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.MyLineListEntity;

public class MyLineListAdapter extends BaseListAdapter<MyLineListEntity.Data.MyLineEntity> {
    public MyLineListAdapter(Context ctx){
        super(ctx);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            // Inflated without a parent; the tag lets a recycled row skip the findViewById calls.
            convertView = mInflater.inflate(R.layout.adapterview_mylinelist,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder{
        private TextView requestTime;
        private TextView startStation;
        private TextView startTime;
        private TextView endStation;
        private TextView endTime;
        private LinearLayout shareLinebtn;

        ViewHolder(View view){
            requestTime = (TextView) view.findViewById(R.id.adapter_myline_time);
            startStation = (TextView) view.findViewById(R.id.adapter_myline_startStation);
            startTime = (TextView) view.findViewById(R.id.adapter_myline_startStationTime);
            endStation = (TextView) view.findViewById(R.id.adapter_myline_endStation);
            endTime = (TextView) view.findViewById(R.id.adapter_myline_endStationTime);
            // The listener is registered once per inflated row, not per bind, so it stays attached
            // as the row is recycled.
            shareLinebtn = (LinearLayout)view.findViewById(R.id.adapter_myline_sharelinebtn);
            // the share button consumes clicks without any action
            shareLinebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        public void bindData(MyLineListEntity.Data.MyLineEntity entity){
            requestTime.setText(entity.getRequestTime());
            startStation.setText(entity.getStartAddr());
            // Appends the departure marker, e.g. '08:30' becomes '08:30发车'; the end time below
            // gets the arrival marker the same way.
            startTime.setText(entity.getOffSendTime()+"发车");
            endStation.setText(entity.getEndAddr());
            endTime.setText(entity.getToArriveTime()+"到达");
        }
    }
}
