/*
 * One guide page whose look depends on the "page" argument: onCreate reads the index, and
 * onCreateView sets that index's background image and shows the guide button only on the last
 * page. Clicking that button opens the main activity and finishes the host activity.
 */
package com.sysabex.pony.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.controller.JumpActControl;

/**
 * 欢迎页引导页
 */
public class Fm_Guide_Page extends Fragment implements View.OnClickListener {

    private int mPage = 0;
    private View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, as Fm_Guide does; a missing "page"
        // key reads as 0, the first page.
        mPage = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fm_guide_page, container, false);
        //当前页的背景
        TextView guidebtn = (TextView) rootView.findViewById(R.id.guide_btn);
        if (mPage == 0) {
            rootView.setBackgroundResource(R.mipmap.guide_first_img);
            guidebtn.setVisibility(View.GONE);
        } else if (mPage == 1) {
            rootView.setBackgroundResource(R.mipmap.guide_second_img);
            guidebtn.setVisibility(View.GONE);
        } else if (mPage == 2) {
            rootView.setBackgroundResource(R.mipmap.guide_third_img);
            guidebtn.setVisibility(View.VISIBLE);
            guidebtn.setOnClickListener(this);
        } else {
            // Any index outside 0 to 2 gets no view at all.
            return null;
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        //跳转
        JumpActControl.gotoMainActivity(getActivity());
        // Finishing the host after starting the main activity keeps Back from returning to the
        // guide.
        getActivity().finish();
    }

}
