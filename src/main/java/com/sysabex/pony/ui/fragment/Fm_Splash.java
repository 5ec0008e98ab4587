/*
 * Splash screen that inflates a logo layout and, on creation, registers a callback with the
 * singleton update controller and starts an update check. When the controller reports that no
 * update is needed, the callback asks the host, through OnFlashClickListener, to go to the main
 * activity. The host must call setOnFlashClickListener for that jump to happen, and onDestroy
 * drops the listener again.
 */
package com.sysabex.pony.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysabex.pony.R;
import com.sysabex.pony.controller.ApplicationUpdateController;

/**
 * 启动页
 */
public class Fm_Splash extends Fragment{

    private View contentView;
    private ImageView startlogo_above;

    private OnFlashClickListener onFlashClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_fm_splash, container, false);
        startlogo_above = (ImageView) contentView.findViewById(R.id.startlogo_above);
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查升级
        ApplicationUpdateController.getInstance().setUpdateAction(new ApplicationUpdateController.ActionUpdate() {
            @Override
            public void dontNeedUpdate() {
                // The check can answer before the host has set a listener or after onDestroy has
                // cleared it; in both cases the result is ignored.
                if (onFlashClickListener != null) {
                    onFlashClickListener.jumpMainActivity();
                }
            }
        }).ckeckUpdate();
    }
    /**
     * Implemented by the host to move on to the main activity once the splash knows no update is
     * needed.
     */
    public interface OnFlashClickListener {
        void jumpMainActivity();
    }

    public void setOnFlashClickListener(OnFlashClickListener onFlashClickListener) {
        this.onFlashClickListener = onFlashClickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The update controller is a singleton that keeps this fragment's callback: a late result
        // must not move the host on after it is gone.
        onFlashClickListener = null;
    }

}
