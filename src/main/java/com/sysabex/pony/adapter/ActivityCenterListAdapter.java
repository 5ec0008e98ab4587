/*
 * Fills each row of the activity centre list with a title and a thumbnail, taking rows from the
 * list held by BaseListAdapter. Each row view carries a ViewHolder in its tag, so the child views
 * are looked up once per inflated view rather than once per bind.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.ActivityCenterListEntity;
import com.sysabex.pony.network.URLConstant;

import org.xutils.x;

/**
 * 活动中心列表
 */
public class ActivityCenterListAdapter extends BaseListAdapter<ActivityCenterListEntity.Data.ActivityCenterEntity> {

    public ActivityCenterListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh view is inflated and given a holder; a reused view already carries one, so its
        // holder is read back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapterview_activitycenter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, so a reused view is overwritten with the current row's data.
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        private ImageView picImg;
        private TextView title;

        ViewHolder(View view) {
            picImg = (ImageView) view.findViewById(R.id.adapter_activitycenter_img);
            title = (TextView) view.findViewById(R.id.adapter_activitycenter_title);
        }

        /**
         * The picture path is relative to the server, as for the main screen's banner.
         */
        public void bindData(ActivityCenterListEntity.Data.ActivityCenterEntity entity) {
            title.setText(entity.getTitle());
            // BASE_URL and the path are joined with no separator in between, e.g. a path of
            // "img/a.png" is appended directly after BASE_URL; binding again on a reused view
            // replaces the previous row's image.
            x.image().bind(picImg, URLConstant.BASE_URL + entity.getSmallPicUrl());
        }
    }
}
