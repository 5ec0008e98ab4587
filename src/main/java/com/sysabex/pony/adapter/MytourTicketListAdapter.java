/*
 * Lists the individual tickets of one trip, each row showing the ticket date and seat. getView
 * recycles or inflates a row and caches its two TextViews in a TicketListViewHolder stored in the
 * view tag, and bindData copies the entry's values in.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.MyTourDetailedEntity;

public class MytourTicketListAdapter extends BaseListAdapter<MyTourDetailedEntity.Data.TicketList> {
    public MytourTicketListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketListViewHolder holder = null;
        if(convertView == null){
            // Inflated without a parent; the holder is tagged so recycled rows reuse their views.
            convertView = mInflater.inflate(R.layout.adapterview_mytour_ticketshow,null);
            holder = new TicketListViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (TicketListViewHolder)convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    class TicketListViewHolder{
        private TextView date;
        private TextView seatName;

        TicketListViewHolder(View view){
            date = (TextView) view.findViewById(R.id.adapter_mytour_ticketshow_date);
            seatName = (TextView) view.findViewById(R.id.adapter_mytour_ticketshow_seatName);
        }


        public void bindData(MyTourDetailedEntity.Data.TicketList ticketList){
            date.setText(ticketList.getTicketDate());
            // The seat view is filled from the seat number field.
            seatName.setText(ticketList.getSeatNum());
        }
    }
}
