/*
 * Shows a user's invoice requests as list rows. getView recycles or inflates a row and keeps an
 * InvoiceViewHolder in its tag, and bindData turns each entry's request time, numeric status,
 * header, amount and recipient address into display text.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.InvoiceHistoryListEntity;

public class InvoiceHistoryListAdapter extends BaseListAdapter<InvoiceHistoryListEntity.Data.InvoiceHistoryEntity> {
    public InvoiceHistoryListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceViewHolder holder = null;
        if(convertView == null){
            // Inflated without a parent; the holder is tagged on the view so a recycled row reuses
            // its looked-up TextViews.
            convertView = mInflater.inflate(R.layout.adapterview_invoice_history,null);
            holder = new InvoiceViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (InvoiceViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    class InvoiceViewHolder{
        private TextView applytime;
        private TextView statustext;
        private TextView invoHeader;
        private TextView invofee;
        private TextView invoaddr;
        public InvoiceViewHolder(View root){
            applytime = (TextView) root.findViewById(R.id.invoice_adapter_timetext);
            statustext = (TextView) root.findViewById(R.id.invoice_adapter_statetext);
            invoHeader = (TextView) root.findViewById(R.id.invoice_adapter_name);
            invofee = (TextView) root.findViewById(R.id.invoice_adapter_feenum);
            invoaddr = (TextView) root.findViewById(R.id.invoice_adapter_address);
        }

        public void bindData(InvoiceHistoryListEntity.Data.InvoiceHistoryEntity entity){
            applytime.setText(entity.getRequestTime());
            // Status 0 reads as processing and 1 as issued; any other code shows '---' rather than
            // leaving a recycled row's old text.
            switch (entity.getStatus()){
                case 0:
                    statustext.setText("处理中");
                    break;
                case 1:
                    statustext.setText("已开票");
                    break;
                default:
                    statustext.setText("---");
                    break;
            }
            invoHeader.setText(entity.getInvoHeader());
            // Appends the yuan unit, so an amount of 120 shows as '120元'.
            invofee.setText(entity.getAmount() + "元");
            // Province, city and county are joined with no separator, then one space precedes the
            // street address, e.g. parts A, B, C and D show as 'ABC D'.
            invoaddr.setText(entity.getReciProvince()+entity.getReciCity()+entity.getReciCounty()+" "+entity.getReciAddr());
        }

    }


}
