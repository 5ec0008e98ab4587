/*
 * Builds the settings screen: version display, a cache-size readout with a clear-cache action, an
 * update check, and links to the feedback, user-agreement and about screens. Clicks arrive at
 * onClick, which either opens another screen or starts one of two flows. Clearing the cache runs
 * the deletions on a worker thread, then posts CLEAN_SUC or CLEAN_FAIL to the handler, which
 * recomputes the size on the main thread and shows a toast. The update check posts the current
 * version code and, depending on the server's answer, offers the new version's download or reports
 * that none is needed.
 */
package com.sysabex.pony.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.UpdateAppEntity;
import com.sysabex.pony.controller.ApplicationUpdateController;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.DataCleanManager;
import com.sysabex.pony.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

import org.xutils.x;

public class Act_Setting extends BaseActivity implements View.OnClickListener{

    private TextView titlebar;
    private ImageView returnbtn;
    private RelativeLayout feedbackbtn;
    private RelativeLayout useragreementbtn;
    private RelativeLayout clearcachebtn;
    private TextView cachetext;
    private RelativeLayout checkupdatebtn;
    private TextView versionnum;
    private RelativeLayout aboutminebtn;
    private LoadingDialog loadingDialog;

    /**
     * Message codes for the cache worker thread; the handler switches on them, so each outcome
     * needs its own value.
     */
    private final int CLEAN_SUC = 8001;
    private final int CLEAN_FAIL = 8002;

    /**
     * Must run after setContentView, because every findViewById lookup here needs the inflated
     * layout; the version label is filled last, once versionnum has been found.
     */
    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("设置");
        loadingDialog = new LoadingDialog(this);
        feedbackbtn = (RelativeLayout) findViewById(R.id.setting_feedbackbg);
        feedbackbtn.setOnClickListener(this);

        useragreementbtn = (RelativeLayout) findViewById(R.id.setting_useragreementbg);
        useragreementbtn.setOnClickListener(this);
        clearcachebtn = (RelativeLayout) findViewById(R.id.setting_clearcachebg);
        clearcachebtn.setOnClickListener(this);
        cachetext = (TextView) findViewById(R.id.setting_cachetext);

        checkupdatebtn = (RelativeLayout) findViewById(R.id.setting_checkupdatebg);
        checkupdatebtn.setOnClickListener(this);
        versionnum = (TextView) findViewById(R.id.setting_versionmum);

        aboutminebtn = (RelativeLayout) findViewById(R.id.setting_aboutminebg);
        aboutminebtn.setOnClickListener(this);
        versionnum.setText(getAppInfo());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_setting);
        initViews();
        // Runs after initViews because it writes into cachetext, which is only assigned there.
        caculateCacheSize();
    }

    @Override
    public void onClick(View view) {
        // Only the user-agreement case uses this variable; it starts Act_WebView with the page
        // address in the "key_url" extra.
        Intent shareintent;
        switch (view.getId()){
            case R.id.setting_feedbackbg:
                JumpActControl.jumpActivity(this,"FeedBackActivity",null);
                break;
            case R.id.setting_useragreementbg:
                shareintent = new Intent(this, Act_WebView.class);
                shareintent.putExtra("key_url",URLConstant.URL_USER_PROTOCOL);
                startActivity(shareintent);
                break;
            case R.id.setting_clearcachebg:
                // Nothing is deleted until the positive button is pressed; the negative button's
                // empty handler just lets the dialog close.
                AlertDialog.Builder cachedialog = new AlertDialog.Builder(this).setMessage("确定清除本地缓存")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears the xUtils image loader's memory and disk caches first, then
                        // clearAppCache removes the app directories in the background.
                        x.image().clearMemCache();
                        x.image().clearCacheFiles();
                        clearAppCache();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                cachedialog.create().show();
                break;
            case R.id.setting_checkupdatebg:
                checkupdate();
                break;
            case R.id.setting_aboutminebg:
                Intent aboutusintent = new Intent(this,Act_AboutUs.class);
                startActivity(aboutusintent);
                break;
            default:
                break;
        }
    }

    /**
     * @return 当前应用的版本名称
     */
    private String getAppInfo() {
        String versionName = "暂未获取到版本号";
        try {
            // ---get the package info---
            String pkName = getPackageName();
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    //获取版本号
    private int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The request sends appType "2" and buildVersion as a string, and passes the activity's
     * loading dialog to the callback through getDialog.
     */
    private void checkupdate(){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("appType","2");
        params.put("buildVersion",getVersionCode()+"");
        HttpRequestManager.postRequest(URLConstant.CHECK_UPDATE, params, new NetWorkCallBack<UpdateAppEntity>(UpdateAppEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_Setting.this,"检查更新失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(final UpdateAppEntity result) {

                // getIsUpdate decides the branch: if true, the dialog shows the new version name
                // and hands the app URL to ApplicationUpdateController; if false, only an
                // acknowledgement dialog is shown.
                if(result.getData().getIsUpdate()){
                    new AlertDialog.Builder(Act_Setting.this).setTitle("发现新版本")
                            .setMessage("更新版本" + result.getData().getApp().getVersionName())
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ApplicationUpdateController.getInstance().update(result.getData().getApp().getUrl());
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                            .create()
                            .show();
                } else {
                    new AlertDialog.Builder(Act_Setting.this).setMessage("该版本已是最新版本。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
                }
            }
        });
    }


    /**
     * Finishes the activity, which returns the user to the previous screen.
     */
    public void onTitleViewClick(View v) {
        this.finish();
    }

    /**
     * Adds up the internal files directory, the internal cache and the external cache; a zero
     * total skips formatting and shows the fixed "0M" text.
     */
    private void caculateCacheSize() {
        long fileSize = 0;
        String cacheSize = "0M";
        File filesDir = this.getFilesDir();
        File cacheDir = this.getCacheDir();

        fileSize += FileUtils.getDirSize(filesDir);
        fileSize += FileUtils.getDirSize(cacheDir);
        File externalCacheDir = this.getExternalCacheDir();
        fileSize += FileUtils.getDirSize(externalCacheDir);
        if (fileSize > 0)
            cacheSize = FileUtils.formatFileSize(fileSize);
        cachetext.setText(cacheSize);
    }

    /**
     * Deletes on a new thread so the file work stays off the main thread, and always sends exactly
     * one message; any exception from the three clean calls turns the message into CLEAN_FAIL.
     */
    public void clearAppCache() {
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                try {
                            /*这里直接把/data/data/<包名>/files 和/data/data/<包名>/cache 全部删除，
                             * 直接用这个目录有些风险，如果你程序的文件结构不是
							 * 1.数据文件在databases内
							 * 2. xml文件在shared_prefs内
							 * 3. cache在cache内
							 * 4. 其他文件在files内
							 * 则会删掉一些重要的文件，使得程序出现问题*/
                    DataCleanManager.cleanInternalCache(Act_Setting.this);
                    DataCleanManager.cleanFiles(Act_Setting.this);
                    DataCleanManager.cleanExternalCache(Act_Setting.this);
                    msg.what = CLEAN_SUC;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = CLEAN_FAIL;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views. On success it recomputes the size so the label reflects the deleted files.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CLEAN_SUC:
                    caculateCacheSize();
                    Toast.makeText(Act_Setting.this,"清理成功",Toast.LENGTH_SHORT).show();
                    break;
                case CLEAN_FAIL:
                    Toast.makeText(Act_Setting.this,"清理失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics session brackets the time this
        // screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
