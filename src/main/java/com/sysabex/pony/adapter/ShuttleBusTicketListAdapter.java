/*
 * Binds each shuttle-bus ticket to a recycled row, showing ticket-type and trip-status controls
 * and wiring two buttons. Tapping the e-ticket button opens ShuttleBusETicketDialog for that
 * ticket. When the dialog reports a successful check, the adapter forwards it to the single
 * listener set through setOnCheckedTicketSucListener. Tapping the location button passes the bus
 * id, car id and boarding station id in a Bundle to JumpActControl, which opens the real-time
 * position screen.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.ShuttleBusTicketListEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.ui.dialog.ShuttleBusETicketDialog;

/**
 * 班车票列表
 *
 */
public class ShuttleBusTicketListAdapter extends BaseListAdapter<ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity> {

    public ShuttleBusTicketListAdapter(Context context) {
        super(context);
    }
    /**
     * Holds the one outer listener, replaced by each setter call. It is read when a dialog reports
     * success, not when the row is bound, so a listener set after the rows are drawn is still
     * reached. While it is null, success reports are dropped.
     */
    private OnCheckedTicketSucListener onCheckedTicketSucListener=null;
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
      // A holder is made only for a newly inflated row and stored as the view's tag. A recycled
      // row gets its holder back from the tag and is re-bound in place, so bindData must set every
      // piece of row state again.
      ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapterview_shuttlebus_ticket, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        private TextView busNo;
        private TextView ticketnum;
        private TextView upStationName;
        private TextView downStationName;
        private TextView rideDate;
        private TextView rideTime;
        private TextView locationbtn;//定位
        private TextView eTicketbtn;//电子票

        ViewHolder(View parent) {
            busNo = (TextView) parent.findViewById(R.id.adapterview_bcp_busNo);
            ticketnum = (TextView) parent.findViewById(R.id.adapterview_bcp_ticketnum);
            upStationName = (TextView) parent.findViewById(R.id.adapterview_bcp_upstation);
            downStationName = (TextView) parent.findViewById(R.id.adapterview_bcp_downstation);
            rideDate = (TextView) parent.findViewById(R.id.adapterview_bcp_rideDate);
            rideTime = (TextView) parent.findViewById(R.id.adapterview_bcp_ridetime);
            locationbtn = (TextView) parent.findViewById(R.id.adapterview_bcp_locationbtn);
            eTicketbtn = (TextView) parent.findViewById(R.id.adapterview_bcp_Eticketbtn);
        }
        public void bindData(final ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity shuttleBusTicketEntity){
            // Types 1 to 3 each show the tag with its own label. Type 0 and any unknown value hide
            // it, so a recycled row never keeps the label of an earlier ticket.
            switch (shuttleBusTicketEntity.getTicketType()){
                case 0:ticketnum.setVisibility(View.GONE);break;
                case 1:ticketnum.setVisibility(View.VISIBLE);ticketnum.setText("周票");break;
                case 2:ticketnum.setVisibility(View.VISIBLE);ticketnum.setText("月票");break;
                case 3:ticketnum.setVisibility(View.VISIBLE);ticketnum.setText("季票");break;
                default:ticketnum.setVisibility(View.GONE);break;
            }
            busNo.setText(shuttleBusTicketEntity.getBusnumName());
            upStationName.setText(shuttleBusTicketEntity.getUpStationName());
            downStationName.setText(shuttleBusTicketEntity.getDownStationName());
            rideDate.setText(shuttleBusTicketEntity.getTicketDate());
            rideTime.setText(shuttleBusTicketEntity.getUpArriveTime());
            // Trip status 2 is the only value that shows the location button; 3 also gives the
            // e-ticket button the gray text and gray stroke style, which every other status undoes.
            eTicketbtn.setTextColor(mContext.getResources().getColor(R.color.myorange));
            eTicketbtn.setBackgroundResource(R.drawable.b_orangestroke_selector);
            // Each branch sets the location button's visibility, because recycled rows carry over
            // the last value. For example, a status-2 row reused for a status-1 ticket hides the
            // button again.
            switch (shuttleBusTicketEntity.getTripStatus()){
                case 1:locationbtn.setVisibility(View.GONE);break;
                case 2:locationbtn.setVisibility(View.VISIBLE);break;
                case 3:eTicketbtn.setTextColor(mContext.getResources().getColor(R.color.textgray));
                       eTicketbtn.setBackgroundResource(R.drawable.graystroke_eticket_selector);
                        locationbtn.setVisibility(View.GONE);break;
                default:locationbtn.setVisibility(View.GONE);
                break;
            }
            // New listeners are set on every bind and capture the current entity. A recycled row
            // therefore acts on the ticket it now shows, not the one it first held.
            eTicketbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a fresh dialog, and its success callback goes through the
                    // adapter's listener field.
                    ShuttleBusETicketDialog dialog=new ShuttleBusETicketDialog(mContext, shuttleBusTicketEntity);
                    dialog.setOnCheckedTicketSucClickListener(new ShuttleBusETicketDialog.OnCheckedTicketSucClickListener() {
                        @Override
                        public void onCheckedTicketSucClick() {
                            if(onCheckedTicketSucListener!=null){
                                onCheckedTicketSucListener.onCheckedTicketSuc();
                            }
                        }
                    });
                    dialog.show();
                }
            });
            locationbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The bus id is turned into a string with toString(), so a null bus id throws
                    // on tap. The car id is joined to an empty string instead, so a null car id
                    // becomes the text "null".
                    bundle.putString("shuttlebusId", shuttleBusTicketEntity.getBusId().toString());
                    bundle.putString("carId",shuttleBusTicketEntity.getCarId()+"");
                   bundle.putInt("upstationId",shuttleBusTicketEntity.getUpStationId());
                    JumpActControl.jumpActivity(mContext, "RealTimePositionActivity", bundle);

                }
            });
        }
    }
    public interface OnCheckedTicketSucListener{
        public void onCheckedTicketSuc();
    }
    public void setOnCheckedTicketSucListener(OnCheckedTicketSucListener onCheckedTicketSucListener){
        this.onCheckedTicketSucListener=onCheckedTicketSucListener;
    }
}
