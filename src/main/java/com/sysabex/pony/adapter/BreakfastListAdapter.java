/*
 * Shows breakfast options with picture, name, price and remark, and marks at most one row as
 * chosen by comparing positions. The choice is only display state, set by the caller through
 * setSelectPosition or the two-argument addItems; no click is handled here.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.ShuttleBusDetailedEntity;
import com.sysabex.pony.network.URLConstant;

import org.xutils.x;

import java.util.ArrayList;

/**
 * 早餐列表（单选）
 */
public class BreakfastListAdapter extends BaseListAdapter<ShuttleBusDetailedEntity.Data.Details.Breakfasts> {

    /**
     * Positions start at 0, so -1 matches no row and nothing is marked.
     */
    private int selectPosition = -1;//-1:未选

    public BreakfastListAdapter(Context context) {
        super(context);
    }

    /**
     * Redraws so the old mark disappears and the new one appears.
     */
    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The selection is stored before the append, so the redraw that addItems triggers already
     * shows it; the position counts over all rows, including any added earlier.
     */
    public void addItems(ArrayList<ShuttleBusDetailedEntity.Data.Details.Breakfasts> list, int selectPosition) {
        this.selectPosition = selectPosition;
        addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapterview_breakfast, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With selectPosition 2, only the third row gets the selected image.
        viewHolder.bindData(getItem(position), position == selectPosition);
        return convertView;
    }

    class ViewHolder {
        private ImageView picImg;
        private TextView name;
        private TextView price;
        private TextView remark;
        private ImageView selectImg;

        ViewHolder(View view) {
            picImg = (ImageView) view.findViewById(R.id.adapter_breakfast_img);
            name = (TextView) view.findViewById(R.id.adapter_breakfast_name);
            price = (TextView) view.findViewById(R.id.adapter_breakfast_price);
            remark = (TextView) view.findViewById(R.id.adapter_breakfast_remark);
            selectImg = (ImageView) view.findViewById(R.id.adapter_breakfast_selectimg);
        }

        public void bindData(ShuttleBusDetailedEntity.Data.Details.Breakfasts entity, boolean selected) {
            name.setText(entity.getBreakfastName());
            // The unit is appended to the price, e.g. 12 is shown as "12元".
            price.setText(entity.getBreakfastPrice() + "元");
            remark.setText(entity.getRemark());
            // Both images are set explicitly because a reused view may still show the other state.
            selectImg.setImageResource(selected ? R.mipmap.line_station_selected_img : R.mipmap.line_station_noselected_img);
            // The picture path is appended to BASE_URL with no separator.
            x.image().bind(picImg, URLConstant.BASE_URL + entity.getBreakfastPic());
        }
    }
}
