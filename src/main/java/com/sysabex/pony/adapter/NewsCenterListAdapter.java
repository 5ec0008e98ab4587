/*
 * Lists messages with title, content, a formatted time and an unread marker. getView recycles or
 * inflates a row with a MsgViewHolder in its tag; bindData formats the time through
 * CommonUtils.IsToday and shows the marker only for messages not yet read.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.MsgListEntity;
import com.sysabex.pony.customview.CornerImageView;
import com.sysabex.pony.utils.CommonUtils;

import java.text.ParseException;

public class NewsCenterListAdapter extends BaseListAdapter<MsgListEntity.Data.MsgEntity> {
    public NewsCenterListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgViewHolder holder = null;
        if(convertView == null){
            // Inflated without a parent; the tag holds the holder so a recycled row keeps its
            // looked-up views.
            convertView = mInflater.inflate(R.layout.adapterview_newscenter,null);
            holder = new MsgViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (MsgViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    class MsgViewHolder{
        private TextView tvMsgTitle;
        private TextView tvMsgContent;
        private TextView tvMsgCreateTime;
        private CornerImageView isreadimg;

        MsgViewHolder(View view){
            tvMsgTitle = (TextView) view.findViewById(R.id.newscenter_adapter_newstitle);
            tvMsgContent = (TextView) view.findViewById(R.id.newscenter_adapter_newscontent);
            tvMsgCreateTime = (TextView) view.findViewById(R.id.newscenter_adapter_newstime);
            isreadimg = (CornerImageView) view.findViewById(R.id.newscenter_adapter_isread);
        }

        void bindData(MsgListEntity.Data.MsgEntity entity){
            tvMsgTitle.setText(entity.getTitle());
            tvMsgContent.setText(entity.getContent());
            try {
                // If the time string cannot be parsed, the catch below shows the raw string
                // instead, so the row never keeps a recycled row's old time.
                tvMsgCreateTime.setText(CommonUtils.IsToday(entity.getTime()));
            } catch (ParseException e) {
                tvMsgCreateTime.setText(entity.getTime());
                e.printStackTrace();
            }

            // Both branches set visibility explicitly, since a recycled row may carry the other
            // state.
            if(entity.getIsRead()){
                isreadimg.setVisibility(View.GONE);
            }else{
                isreadimg.setVisibility(View.VISIBLE);
            }
        }
    }
}
