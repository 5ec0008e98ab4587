/*
 * Backs a date grid for booking rides. setPositionEntities loads the dates to show, the date to
 * mark as current and the dates that may be booked, and it allocates two flag arrays parallel to
 * the date list. As each cell is drawn, bindData marks the current date and records whether that
 * date can be picked. The caller toggles picks through setSelected and setNoSelected and reads
 * them back with getSelectedDate. setPositionEntities must run first, because the flag arrays stay
 * null until then.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约乘车日期列表的适配器
 *
 */
public class ReserveTicketDateListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> stringList = null;
    private String currentDate = "";
    private List<String> canSelectList = null;
    private boolean[] isCanSelected = null;
    private boolean[] isSelected = null;
    private Context context;

    public ReserveTicketDateListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The fresh arrays clear every earlier pick and selectable flag; a null stringList throws
     * here.
     */
    public void setPositionEntities(List<String> stringList, String currentDate, List<String> canSelectList) {
        this.stringList = stringList;
        this.currentDate = currentDate;
        this.canSelectList = canSelectList;
        isCanSelected = new boolean[stringList.size()];
        isSelected = new boolean[stringList.size()];
        notifyDataSetChanged();
    }

    //获取某条日期数据是否可点击
    public boolean getIsCanSelected(int Position) {
        return isCanSelected[Position];
    }

    //获取日期数据是否选中
    public boolean getIsSelected(int position) {
        return isSelected[position];
    }

    /**
     * Neither setter calls notifyDataSetChanged, so the caller must redraw the grid if the look
     * should change.
     */
    public void setSelected(int position) {
        isSelected[position] = true;
    }

    public void setNoSelected(int position) {
        isSelected[position] = false;
    }

    //获得已选中的日期
    public ArrayList<String> getSelectedDate() {
        // Dates come back in list order; before setup, while isSelected is still null, the result
        // is empty.
        ArrayList<String> selectDate = new ArrayList<>();
        if (isSelected != null) {
            for (int i = 0; i < isSelected.length; i++) {
                if (isSelected[i]) {
                    selectDate.add(stringList.get(i));
                }
            }
        }
        return selectDate;

    }

    @Override
    public int getCount() {
        return stringList == null ? 0 : stringList.size();
    }

    @Override
    public Object getItem(int position) {
        return stringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DateViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_reserveticket_date, null);
            viewHolder = new DateViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DateViewHolder) convertView.getTag();
        }
        viewHolder.bindData((String) this.getItem(position), position);
        return convertView;
    }

    class DateViewHolder {

        private TextView dateText;
        private TextView selectedText;

        DateViewHolder(View layoutView) {
            this.dateText = (TextView) layoutView.findViewById(R.id.adapter_reserveticket_date_text);
            this.selectedText = (TextView) layoutView.findViewById(R.id.adapter_reserveticket_date_select);
        }

        public void bindData(String stringDate, int position) {
            // The third '-'-separated part is shown as the day number, so a date string with fewer
            // than three parts throws ArrayIndexOutOfBoundsException.
            String[] strdate = stringDate.split("-");
            dateText.setText(strdate[2]);
            if (stringDate.equals(currentDate)) {
                selectedText.setText("●");
                selectedText.setTextColor(context.getResources().getColor(R.color.myorange));
                selectedText.setVisibility(View.VISIBLE);
            } else {
                selectedText.setVisibility(View.INVISIBLE);
            }
            // Gray is reset first because cells are recycled. A date turns black and selectable
            // only when CommonUtils.isAfterToday accepts it and it also appears in canSelectList.
            dateText.setTextColor(context.getResources().getColor(R.color.textgray));
            if (CommonUtils.isAfterToday(stringDate)) {
                for (int i = 0; i < canSelectList.size(); i++) {
                    if (stringDate.equals(canSelectList.get(i))) {
                        dateText.setTextColor(context.getResources().getColor(R.color.textblack));
                        isCanSelected[position] = true;
                    }
                }
            }
        }
    }

}
