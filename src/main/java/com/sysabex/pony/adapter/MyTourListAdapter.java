/*
 * Shows the user's trips as rows of creation time, order status, bus name and boarding and
 * alighting stations. It uses the same adapterview_mytour layout and view ids as
 * MyTourHistoryListAdapter but reads createTime instead of a trip date and always shows the bus
 * name. Rows are recycled through a MytourViewHolder stored in the view tag.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.MyTourListEntity;

public class MyTourListAdapter extends BaseListAdapter<MyTourListEntity.Data.MyTourEntity> {
    public MyTourListAdapter(Context ctx){
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MytourViewHolder holder = null;
        if(convertView == null){
            // Inflated without a parent; the tag carries the holder so recycled rows skip
            // findViewById.
            convertView = mInflater.inflate(R.layout.adapterview_mytour,null);
            holder = new MytourViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (MytourViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    class MytourViewHolder{
        private TextView tv_time;
        private TextView tv_status;
        private TextView tv_BusNo;
        private TextView tv_startStation;
        private TextView tv_endStation;

        MytourViewHolder(View view){
            tv_time = (TextView) view.findViewById(R.id.adapter_mytour_time);
            tv_status = (TextView) view.findViewById(R.id.adapter_mytour_status);
            tv_BusNo = (TextView) view.findViewById(R.id.adapter_mytour_busNo);
            tv_startStation = (TextView) view.findViewById(R.id.adapter_mytour_startStation);
            tv_endStation = (TextView) view.findViewById(R.id.adapter_mytour_endStation);
        }

        public void bindData(MyTourListEntity.Data.MyTourEntity entity){
            tv_time.setText(entity.getCreateTime());
            //状态（字段值为:0:未完成，1:已完成，2:已取消）
            switch (entity.getStatus()){
                case 0:
                    tv_status.setText("未完成");
                    break;
                case 1:
                    tv_status.setText("已完成");
                    break;
                case 2:
                    tv_status.setText("已取消");
                    break;
                // Any code outside 0 to 2 shows '---', overwriting whatever a recycled row
                // displayed.
                default:
                    tv_status.setText("---");
                    break;
            }
            // Unlike the history adapter, the bus type is not consulted here.
            tv_BusNo.setText(entity.getBusName());
            tv_startStation.setText(entity.getUpStationName());
            tv_endStation.setText(entity.getDownStationName());
        }
    }
}
