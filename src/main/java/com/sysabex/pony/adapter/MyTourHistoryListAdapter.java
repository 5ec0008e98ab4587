/*
 * Shows past trips as rows of date, trip status, bus label and boarding and alighting stations. It
 * shares the adapterview_mytour row layout with MyTourListAdapter but maps a different status
 * scale and picks the bus label by bus type. Rows are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.MyTourHistoryListEntity;

public class MyTourHistoryListAdapter extends BaseListAdapter<MyTourHistoryListEntity.Data.MyTourHistoryEntity> {
    public MyTourHistoryListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            // Inflated without a parent; the holder in the tag saves repeated lookups for recycled
            // rows.
            convertView = mInflater.inflate(R.layout.adapterview_mytour,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder{
        private TextView tv_time;
        private TextView tv_status;
        private TextView tv_BusNo;
        private TextView tv_startStation;
        private TextView tv_endStation;

        ViewHolder(View view){
            tv_time = (TextView) view.findViewById(R.id.adapter_mytour_time);
            tv_status = (TextView) view.findViewById(R.id.adapter_mytour_status);
            tv_BusNo = (TextView) view.findViewById(R.id.adapter_mytour_busNo);
            tv_startStation = (TextView) view.findViewById(R.id.adapter_mytour_startStation);
            tv_endStation = (TextView) view.findViewById(R.id.adapter_mytour_endStation);
        }

        public void bindData(MyTourHistoryListEntity.Data.MyTourHistoryEntity entity){
            tv_time.setText(entity.getTripDate());
            // Status 1 is pending departure, 2 under way, 3 finished; any other value shows '---'
            // so a recycled row never keeps an old status.
            switch (entity.getStatus()){
                case 1:
                    tv_status.setText("待发车");
                    break;
                case 2:
                    tv_status.setText("行驶中");
                    break;
                case 3:
                    tv_status.setText("已结束");
                    break;
                default:
                    tv_status.setText("---");
                    break;
            }
            // Bus type 1 shows the bus-number name; every other type shows the bus name.
            if(entity.getBusType() == 1){
                tv_BusNo.setText(entity.getBusnumName());
            }else{
                tv_BusNo.setText(entity.getBusName());
            }
            tv_startStation.setText(entity.getUpStationName());
            tv_endStation.setText(entity.getDownStationName());
        }
    }
}
