/*
 * Binds recent-ride tickets to small cards showing the bus number, the boarding station and the
 * alighting station, with rows supplied by BaseListAdapter. A ViewHolder kept in each view's tag
 * avoids repeating the child lookups when a view is reused.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.ShuttleBusTicketListEntity;

/**
 * 首页最近乘坐（横向列表）
 */
public class LatelyRideListAdapter extends BaseListAdapter<ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity> {

    public LatelyRideListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new view is inflated and given a holder; a reused one returns its holder from the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapterview_latelyride, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind, so a reused card never keeps old text.
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        private TextView busNo;
        private TextView startStation;
        private TextView endStation;

        ViewHolder(View view) {
            busNo = (TextView) view.findViewById(R.id.adapter_latelyride_busNo);
            startStation = (TextView) view.findViewById(R.id.adapter_latelyride_startStation);
            endStation = (TextView) view.findViewById(R.id.adapter_latelyride_endStation);
        }

        public void bindData(ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity entity) {
            // The card shows the bus number name and the up and down station names, in that order.
            busNo.setText(entity.getBusnumName());
            startStation.setText(entity.getUpStationName());
            endStation.setText(entity.getDownStationName());
        }
    }
}
