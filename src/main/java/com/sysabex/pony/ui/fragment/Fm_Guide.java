/*
 * Shows a three-page swipeable guide by building Fm_Guide_Page children and handing them to a
 * FragmentListAdapter on a ViewPager, using the child fragment manager so the pages belong to this
 * fragment. On creation it also starts an application update check through the shared update
 * controller, with an empty no-update callback, so nothing happens here when no update is needed.
 */
package com.sysabex.pony.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysabex.pony.R;
import com.sysabex.pony.adapter.FragmentListAdapter;
import com.sysabex.pony.controller.ApplicationUpdateController;

import java.util.ArrayList;

public class Fm_Guide extends Fragment {

    private ViewPager viewPager;
    private FragmentListAdapter adapter;
    private ArrayList<Fm_Guide_Page> arrayList = new ArrayList<Fm_Guide_Page>();
    private View rootView;

    //初始化控件
    private void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.lead_viewpager);
        // The bound is inclusive, so pages 0, 1 and 2 are made; each page reads its "page"
        // argument in its own onCreate.
        for (int i = 0; i <= 2; i++) {
            Fm_Guide_Page page = new Fm_Guide_Page();
            Bundle bundle = new Bundle();
            bundle.putInt("page", i);
            page.setArguments(bundle);
            arrayList.add(page);
        }
        adapter = new FragmentListAdapter(getChildFragmentManager(), arrayList);
        viewPager.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fm_guide, container, false);
        initViews();
        return rootView;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查升级
        ApplicationUpdateController.getInstance().setUpdateAction(new ApplicationUpdateController.ActionUpdate() {
            @Override
            public void dontNeedUpdate() {
            }
        }).ckeckUpdate();
    }
}
