/*
 * Lists bus tickets with route, ride date and times. Each row's e-ticket button opens a
 * BusETicketDialog for that row's ticket. When the dialog reports a successful check, the event
 * goes to the one listener set through setOnCheckedTicketSucListener, if any.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.BusTicketListEntity;
import com.sysabex.pony.ui.dialog.BusETicketDialog;

/**
 * 巴士车票列表
 */
public class BusTicketListAdapter extends BaseListAdapter<BusTicketListEntity.Data.BusTicketEntity> {

    /**
     * Stays null until setOnCheckedTicketSucListener is called.
     */
    private OnCheckedTicketSucListener onCheckedTicketSucListener = null;

    public BusTicketListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is created once per inflated view and read back from the tag on reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapterview_busticket, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        private TextView busName;
        private TextView startStation;
        private TextView endStation;
        private TextView rideDate;
        private TextView rideTime;
        private TextView eTicketbtn;//电子票

        ViewHolder(View view) {
            busName = (TextView) view.findViewById(R.id.adapter_busticket_busName);
            startStation = (TextView) view.findViewById(R.id.adapter_busticket_startStation);
            endStation = (TextView) view.findViewById(R.id.adapter_busticket_endStation);
            rideDate = (TextView) view.findViewById(R.id.adapter_busticket_rideDate);
            rideTime = (TextView) view.findViewById(R.id.adapter_busticket_rideTime);
            eTicketbtn = (TextView) view.findViewById(R.id.adapter_busticket_Eticketbtn);
        }

        /**
         * entity is final so the click listener below can capture it.
         */
        public void bindData(final BusTicketListEntity.Data.BusTicketEntity entity) {
            busName.setText(entity.getBusName());
            startStation.setText(entity.getStartStationName());
            endStation.setText(entity.getEndStationName());
            rideDate.setText(entity.getTicketDate());
            // The ride time is start and end station times joined by a dash, e.g. "08:00-08:40".
            rideTime.setText(entity.getStartStationTime() + "-" + entity.getEndStationTime());
            // Each bind installs a new listener that replaces the old one, so a reused row's
            // button opens the ticket that row now shows.
            eTicketbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A successful check in the dialog is passed on so the screen can reload.
                    BusETicketDialog dialog = new BusETicketDialog(mContext, entity);
                    dialog.setOnCheckTicketSucListener(new BusETicketDialog.OnCheckTicketSucListener() {
                        @Override
                        public void onCheckTicketSuc() {
                            // The listener is read when the check succeeds, not when the row is
                            // bound, so a listener set later still receives the event; with none
                            // set, the success is dropped.
                            if (onCheckedTicketSucListener != null) {
                                onCheckedTicketSucListener.onCheckedTicketSuc();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Implemented by the screen that owns the list to react after a ticket has been checked.
     */
    public interface OnCheckedTicketSucListener {
        void onCheckedTicketSuc();
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnCheckedTicketSucListener(OnCheckedTicketSucListener onCheckedTicketSucListener) {
        this.onCheckedTicketSucListener = onCheckedTicketSucListener;
    }
}
