/*
 * Lists past line searches as start and end station names. It extends BaseAdapter directly with
 * its own inflater and list: setPositionEntities swaps the list and refreshes, clearData empties
 * it, and getView binds each row through a SearchHistoryViewHolder kept in the view tag.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.SearchHistoryListEntity;

import java.util.List;

public class LineSearchHistoryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Null until setPositionEntities is called; getCount reports 0 in that state.
     */
    private List<SearchHistoryListEntity> searchHistoryListEntities = null;

    public LineSearchHistoryAdapter(Context context){
        this.mInflater = LayoutInflater.from(context);
    }

    public void setPositionEntities(List<SearchHistoryListEntity> entities){
        // Stores the caller's list object itself, so clearData later empties that same list.
        searchHistoryListEntities = entities;
        notifyDataSetChanged();
    }

    public void clearData(){
        if(searchHistoryListEntities != null){
            searchHistoryListEntities.clear();
        }
        // Notifies even when no list was set, so the view redraws with a count of 0.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (searchHistoryListEntities == null)?0:searchHistoryListEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return searchHistoryListEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryViewHolder viewHolder = null;
        if(convertView == null){
            convertView =  mInflater.inflate(R.layout.adapterview_linesearch_history,null);
            viewHolder = new SearchHistoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (SearchHistoryViewHolder)convertView.getTag();
        }
        // getItem returns Object, hence the cast to the entity type.
        viewHolder.bindData((SearchHistoryListEntity) getItem(position));

        return convertView;
    }

    class SearchHistoryViewHolder{
        private TextView upStationName;
        private TextView downStationName;

        SearchHistoryViewHolder(View convertView){
            upStationName = (TextView) convertView.findViewById(R.id.adapter_linesearch_history_startStation);
            downStationName = (TextView) convertView.findViewById(R.id.adapter_linesearch_history_endStation);
        }

        public void bindData(SearchHistoryListEntity searchHistoryListEntity){
            upStationName.setText(searchHistoryListEntity.getUpstation_poiname());
            downStationName.setText(searchHistoryListEntity.getDownstation_poiname());
        }
    }
}
