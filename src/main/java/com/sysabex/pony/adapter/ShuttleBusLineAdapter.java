/*
 * Lists the stations of a bus line as a vertical timeline. getView reuses or inflates a row, and
 * bindData picks the station icon and trims the connecting line by the station's sequence number,
 * then writes the station's name and expected arrival time. The end station is recognised only
 * when its sequence number equals getCount(), so sequence numbers need to run from 1 up to the
 * list size.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.ShuttleBusDetailedEntity;
import com.sysabex.pony.utils.CommonUtils;

/**
 * 班车线路列表的适配器
 *
 */
public class ShuttleBusLineAdapter extends BaseListAdapter<ShuttleBusDetailedEntity.Data.Details.Stations> {

    public ShuttleBusLineAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LineViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.adapeter_shuttlebus_linetext, null);
            viewHolder = new LineViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LineViewHolder) convertView.getTag();
        }
        viewHolder.bindData(this.getItem(position));
        return convertView;
    }

    class LineViewHolder {
        private ImageView stationImg;  //站点圆圈图片
        private View stationLinebg;//站点连接线背景颜色
        private TextView stationName;//站点名称
        private TextView arrTime;//到达时间

        LineViewHolder(View view) {
            this.stationImg = (ImageView) view.findViewById(R.id.adapter_shuttlebus_line_stationImg);
            this.stationLinebg = view.findViewById(R.id.adapter_shuttlebus_line_bgline);
            this.stationName = (TextView) view.findViewById(R.id.adapter_shuttlebus_line_stationname);
            this.arrTime = (TextView) view.findViewById(R.id.adapter_shuttlebus_line_time);
        }

        public void bindData(ShuttleBusDetailedEntity.Data.Details.Stations entity) {
            // With five stations, seq 1 gets the start icon and a 22dp top margin so the line
            // begins below it. Seq 5 gets the end icon and a 22dp bottom margin, and seqs 2 to 4
            // get the gray icon with no margin. A single station matches only this first test.
            if (entity.getStationSeq() == 1) {
                //第一站
                stationImg.setImageResource(R.mipmap.line_station_start_img);
                // The cast needs the line's parent to be a RelativeLayout. Margins are reassigned
                // in every branch because recycled rows keep the previous station's params.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stationLinebg.getLayoutParams();
                layoutParams.setMargins(0, CommonUtils.dp2px(mContext, 22), 0, 0);
                stationLinebg.setLayoutParams(layoutParams);
            } else if (entity.getStationSeq() == getCount()) {
                //末站
                stationImg.setImageResource(R.mipmap.line_station_end_img);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stationLinebg.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, CommonUtils.dp2px(mContext, 22));
                stationLinebg.setLayoutParams(layoutParams);
            } else {
                //中途站
                stationImg.setImageResource(R.mipmap.line_station_gray_img);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stationLinebg.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                stationLinebg.setLayoutParams(layoutParams);
            }
            stationName.setText(entity.getStationName());
            // The arrival time gets the "预计" (expected) prefix.
            arrTime.setText("预计" + entity.getArriveTime());
        }
    }

}
