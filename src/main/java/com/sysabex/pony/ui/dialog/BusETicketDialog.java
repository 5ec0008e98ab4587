/*
 * Displays one electronic bus ticket given at construction, with a QR code of its ticket id, and
 * lets the user mark it as checked. onCreate finds the views and then bindData chooses the ticket
 * state from getCheckTicket: 0 shows the check button, 1 shows the checked image. checkTicket
 * posts userId and ticketId; on success it calls the optional listener, toasts the server message
 * and switches the views to the same checked state bindData uses for 1. The listener should be set
 * before the request succeeds, as it is read only in the success callback.
 */
package com.sysabex.pony.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.BusTicketListEntity;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;

import java.util.HashMap;

public class BusETicketDialog extends Dialog {

    private Context context = null;
    private LinearLayout closebtn;
    private TextView busNo;
    private TextView intervalTime;
    private TextView startStationName;
    private TextView endStationName;
    private TextView rideData;
    private TextView rideTime;
    private ImageView qrCodeImg;
    private TextView checkTicketbtn;
    private ImageView checkedTicketImg;

    private BusTicketListEntity.Data.BusTicketEntity busTicketEntity = null;
    private LoadingDialog loadingDialog = null;
    /**
     * Optional; while null a successful check only updates this dialog.
     */
    private OnCheckTicketSucListener onCheckTicketSucListener = null;



    /**
     * The entity may be null, in which case onCreate skips bindData and the layout defaults stay
     * on screen.
     */
    public BusETicketDialog(Context context,BusTicketListEntity.Data.BusTicketEntity entity) {
        super(context, R.style.common_dialog);
        this.context = context;
        busTicketEntity = entity;
    }



    private void initViews(){
     closebtn = (LinearLayout)findViewById(R.id.dialog_bus_eticket_closebtn);
     busNo = (TextView)findViewById(R.id.dialog_bus_eticket_busNo);
     intervalTime = (TextView)findViewById(R.id.dialog_bus_eticket_intervalTime);
     startStationName = (TextView)findViewById(R.id.dialog_bus_eticket_startStation);
     endStationName = (TextView)findViewById(R.id.dialog_bus_eticket_endStation);
     rideData = (TextView)findViewById(R.id.dialog_bus_eticket_rideDate);
     rideTime = (TextView)findViewById(R.id.dialog_bus_eticket_rideTime);
     qrCodeImg = (ImageView)findViewById(R.id.dialog_bus_eticket_qrCode);
     checkTicketbtn = (TextView)findViewById(R.id.dialog_bus_eticket_checkTicketbtn);
     checkedTicketImg = (ImageView)findViewById(R.id.dialog_bus_eticket_checkTicketImg);
     // Built with the dialog's context and passed to the check request through getDialog.
     loadingDialog = new LoadingDialog(context);
     closebtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             BusETicketDialog.this.dismiss();
         }
     });

     checkTicketbtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             checkTicket();
         }
     });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bus_eticket);
        // Unlike the loading and blocked-account dialogs, this one can be closed by back or by
        // touching outside.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
        if(busTicketEntity!=null){
            bindData();
        }
    }

    private void bindData(){
        busNo.setText(busTicketEntity.getBusName());
        // An interval of 10 gives the text "间隔10分钟".
        intervalTime.setText("间隔"+busTicketEntity.getIntervalTime()+"分钟");
        startStationName.setText(busTicketEntity.getStartStationName());
        endStationName.setText(busTicketEntity.getEndStationName());
        rideData.setText(busTicketEntity.getTicketDate());
        // Start and end times are joined with a hyphen, e.g. "08:00" and "09:00" give "08:00-09:00
        // 乘车".
        rideTime.setText(busTicketEntity.getStartStationTime()+"-"+busTicketEntity.getEndStationTime()+" 乘车");
        if(busTicketEntity.getTicketId() != null) {
            // The QR image is the ticket id's toString at 400 by 400; with no id the image view
            // keeps its layout content.
            qrCodeImg.setImageBitmap(CommonUtils.createImage(busTicketEntity.getTicketId().toString(), 400, 400, null));
        }
        // Only 0 and 1 are handled; any other value leaves the button and the checked image as the
        // layout defines them.
        if(busTicketEntity.getCheckTicket()==0){
            rideTime.setTextColor(context.getResources().getColor(R.color.myorange));
            checkTicketbtn.setVisibility(View.VISIBLE);
            checkedTicketImg.setVisibility(View.GONE);
        }else if(busTicketEntity.getCheckTicket()==1){
            rideTime.setTextColor(context.getResources().getColor(R.color.textgray));
            checkTicketbtn.setVisibility(View.GONE);
            checkedTicketImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验票
     */
    private void checkTicket(){
        // With no ticket or no ticket id the click does nothing, no request and no message.
        if(busTicketEntity != null && busTicketEntity.getTicketId() != null) {
            HashMap<String, String> checkParams = new HashMap<>();
            checkParams.put("userId", AccountManager.getInstance().getUserId());
            checkParams.put("ticketId", busTicketEntity.getTicketId().toString());
            // A failure only toasts the message and leaves the views unchanged, so the user can
            // press the button again.
            HttpRequestManager.postRequest(URLConstant.CHECK_TICKET, checkParams, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int statusCode, String errorcode, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doSuccess(BaseEntity entity) {
                    // The listener is notified before this dialog's own views change.
                    if(onCheckTicketSucListener != null){
                        onCheckTicketSucListener.onCheckTicketSuc();
                    }
                    Toast.makeText(context, entity.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    // Mirrors the checked branch of bindData so the dialog shows the checked state
                    // without rebinding.
                    rideTime.setTextColor(context.getResources().getColor(R.color.textgray));
                    checkTicketbtn.setVisibility(View.GONE);
                    checkedTicketImg.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Implemented by the caller to learn that a ticket was checked successfully.
     */
    public interface OnCheckTicketSucListener{
        void onCheckTicketSuc();
    }

    public void setOnCheckTicketSucListener(OnCheckTicketSucListener listener){
        onCheckTicketSucListener = listener;
    }
}
