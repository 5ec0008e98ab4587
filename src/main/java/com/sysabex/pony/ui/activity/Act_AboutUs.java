/*
 * Shows the about screen: the installed app version plus the service phone number, official site
 * and business cooperation text taken from Constans. Tapping the site row hands the address to
 * whatever app handles ACTION_VIEW. Tapping the phone row opens a confirm dialog that places the
 * call. onResume and onPause forward to the Umeng analytics agent so time on this page is
 * recorded.
 */
package com.sysabex.pony.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.Constans;

/**
 * 关于我们
 */
public class Act_AboutUs extends BaseActivity {

    private ImageView returnbtn;
    private TextView titlebar;

    private TextView versionnum;

    private RelativeLayout phonenumBtn;
    private TextView tvphonenum;

    private RelativeLayout websiteBtn;
    private TextView tvwebSite;
    private TextView tvbusinessCooperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_aboutus);

        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("关于我们");

        versionnum = (TextView) findViewById(R.id.aboutus_appVersionName);

        phonenumBtn = (RelativeLayout) findViewById(R.id.aboutus_servicePhone_btn);
        tvphonenum = (TextView) findViewById(R.id.aboutus_servicePhone);

        websiteBtn = (RelativeLayout) findViewById(R.id.aboutus_webSite_btn);
        tvwebSite = (TextView) findViewById(R.id.aboutus_webSite);
        tvbusinessCooperation = (TextView) findViewById(R.id.aboutus_businessCooperation);

        // getAppInfo never throws; it returns either v followed by the versionName or the fallback
        // text.
        versionnum.setText(getAppInfo());
        tvphonenum.setText(Constans.KEFUPHONE);
        tvwebSite.setText(Constans.OFFICIAL_SITE);
        tvbusinessCooperation.setText(Constans.BUSINESS_COOPERATION);

        websiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Uri.parse does no validation, so the site constant must be a full URI with a
                // scheme; if no app can handle the intent, startActivity throws
                // ActivityNotFoundException.
                Uri content_url = Uri.parse(Constans.OFFICIAL_SITE);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        phonenumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKefuPhoneDialog();
            }

        });

    }

    /**
     * Reads this package's versionName through PackageManager; a versionName of 1.2.0 yields
     * v1.2.0. Any exception, such as NameNotFoundException, is swallowed and the placeholder text
     * is returned instead.
     */
    private String getAppInfo() {
        String appInfo = "暂未获取到版本号" ;
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;

            appInfo = "v"+versionName;
        }  catch (Exception e) {

        }
        return appInfo;
    }

    private void showKefuPhoneDialog() {
        AlertDialog.Builder calldialog = new AlertDialog.Builder(this);
        calldialog.setMessage(Constans.KEFUPHONE);
        calldialog.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {    //设置确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL dials straight away without the system dialer's confirmation, which
                // is why the dialog asks first. If CALL_PHONE is not granted the tap does nothing,
                // and no permission request is made here.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constans.KEFUPHONE));
                // 仅在已获得拨号权限时拨打
                if (ActivityCompat.checkSelfPermission(Act_AboutUs.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });
        calldialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {    //设置取消按钮

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        // 显示
        calldialog.create().show();
    }

    /**
     * Not called within this class; it is public and takes one View, the form an android:onClick
     * layout attribute needs.
     */
    public void onTitleViewClick(View v) {
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng expects onResume and onPause to be paired for every page, so keep both calls
        // together.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
