/*
 * Draws one row per station of a vote line as a vertical timeline: a dot image, a connecting line
 * segment, the station name and its expected arrival time. The row's position in the route comes
 * from the station's own sequence number compared with the adapter's item count. From that, each
 * row picks a start, end or middle dot and trims its line segment so the line begins and ends at
 * the outer dots.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.VoteLineListEntity;
import com.sysabex.pony.utils.CommonUtils;

/**
 * 投票班车线路
 */
public class VoteLineStationListAdapter extends BaseListAdapter<VoteLineListEntity.Data.VoteLineEntity.VoteLineStationEntity> {

      public VoteLineStationListAdapter(Context context){
            super(context);
      }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
      // The holder is cached on the row's tag, so bindData runs against recycled views and must
      // reset the line margins each time.
      VoteLineViewHolder voteLineViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapeter_shuttlebus_linetext, null);
            voteLineViewHolder = new VoteLineViewHolder(convertView);
            convertView.setTag(voteLineViewHolder);
        } else {
            voteLineViewHolder = (VoteLineViewHolder) convertView.getTag();
        }
        voteLineViewHolder.bindData(getItem(position));
        return convertView;
    }

    class VoteLineViewHolder{
        private ImageView stationImg;//圆点图片
        private View stationLinebg;//站点之间的连线
        private TextView stationName;//站点名称
        private TextView arrTime;//预达时间

        VoteLineViewHolder(View parent){
            stationImg=(ImageView) parent.findViewById(R.id.adapter_shuttlebus_line_stationImg);
            stationLinebg=parent.findViewById(R.id.adapter_shuttlebus_line_bgline);
            stationName=(TextView) parent.findViewById(R.id.adapter_shuttlebus_line_stationname);
            arrTime=(TextView) parent.findViewById(R.id.adapter_shuttlebus_line_time);
        }
        public void bindData(VoteLineListEntity.Data.VoteLineEntity.VoteLineStationEntity stations){
            // The sequence is taken as 1-based and as matching the list's count. With 5 stations,
            // sequence 1 gets the start dot, 5 gets the end dot, and 2 to 4 get the gray dot. With
            // a single station, the first test wins, so it is drawn as a start.
            if(stations.getStationSeq()==1){
                stationImg.setImageResource(R.mipmap.line_station_start_img);
                // The cast requires the line segment's parent to be a RelativeLayout. The 22dp top
                // margin starts the segment below the first dot, so no line is drawn above the
                // start.
                RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)stationLinebg.getLayoutParams();
                lp.setMargins(0,CommonUtils.dp2px(mContext,22),0,0);
                stationLinebg.setLayoutParams(lp);
            }else if(stations.getStationSeq()==getCount()){
                stationImg.setImageResource(R.mipmap.line_station_end_img);
                RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)stationLinebg.getLayoutParams();
                lp.setMargins(0,0,0,CommonUtils.dp2px(mContext,22));
                stationLinebg.setLayoutParams(lp);
            }else{
                stationImg.setImageResource(R.mipmap.line_station_gray_img);
                RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)stationLinebg.getLayoutParams();
                // Middle rows clear both margins, which also undoes a start or end trim left on a
                // recycled row.
                lp.setMargins(0,0,0,0);
                stationLinebg.setLayoutParams(lp);
            }
            stationName.setText(stations.getStationName());
            // The arrival time is shown with a fixed prefix ahead of it.
            arrTime.setText("预计"+stations.getArriveTime());
        }
    }
}
