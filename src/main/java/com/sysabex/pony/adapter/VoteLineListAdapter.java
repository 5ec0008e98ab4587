/*
 * Fills vote-line rows with the vote count, whether the user has voted, whether the line is open,
 * and the two end stations with their times. Each bind formats the values straight from the item.
 * A holder is created once per inflated row and kept as its tag.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.VoteLineListEntity;

/**
 * 班车投票列表
 *
 */
public class VoteLineListAdapter extends BaseListAdapter<VoteLineListEntity.Data.VoteLineEntity> {

    public VoteLineListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are reused through the tag-stored holder, and each view is rewritten on every bind.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapterview_votelinelist, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }


    class ViewHolder {
        private TextView voteNum;//投票数
        private TextView voteState;//投票状态
        private TextView lineState;//开通状态
        private TextView startStation;//起点站
        private TextView startTime;//起点站时间
        private TextView endStation;//终点站
        private TextView endTime;//终点站时间

        ViewHolder(View parent) {
            voteNum = (TextView) parent.findViewById(R.id.adapter_voteline_voteNum);
            voteState = (TextView) parent.findViewById(R.id.adapter_voteline_voteState);
            lineState = (TextView) parent.findViewById(R.id.adapter_voteline_lineState);
            startStation = (TextView) parent.findViewById(R.id.adapter_voteline_startStation);
            startTime = (TextView) parent.findViewById(R.id.adapter_voteline_startStationTime);
            endStation = (TextView) parent.findViewById(R.id.adapter_voteline_endStation);
            endTime = (TextView) parent.findViewById(R.id.adapter_voteline_endStationTime);
        }

        public void bindData(VoteLineListEntity.Data.VoteLineEntity voteLine) {

            // The count is followed by a unit suffix; for example, 12 votes shows as "12人".
            voteNum.setText(voteLine.getVoteNum()+"人");
            if(voteLine.getIsVote()){
                voteState.setText("已投票");
            }else{ voteState.setText("未投票");}
            // Only status 1 counts as open. Any other status, including 0 or an unknown value,
            // shows the pending label.
            if(voteLine.getStatus()==1){
                lineState.setText("开通");
            }else{lineState.setText("待定");}
            startStation.setText(voteLine.getStartAddr());
            startTime.setText(voteLine.getStartTime()+"发车");
            endStation.setText(voteLine.getEndAddr());
            endTime.setText(voteLine.getEndTime()+"到达");
        }

    }
}
