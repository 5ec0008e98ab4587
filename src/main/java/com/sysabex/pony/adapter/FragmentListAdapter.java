/*
 * Pages through a caller-supplied list of guide-page fragments, one page per element in list
 * order.
 */
package com.sysabex.pony.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sysabex.pony.ui.fragment.Fm_Guide_Page;

import java.util.ArrayList;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private ArrayList<Fm_Guide_Page> arrayList = null;

    public FragmentListAdapter(FragmentManager fm, ArrayList<Fm_Guide_Page> arrayList){
        super(fm);
        // Keeps the caller's list itself, so the page count follows later changes made to that
        // list.
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Fm_Guide_Page getItem(int position) {
        return arrayList.get(position);
    }

}
