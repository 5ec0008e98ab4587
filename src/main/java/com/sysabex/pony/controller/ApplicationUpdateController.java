/*
 * Checks a server for a newer build of the app, shows an update dialog that behaves according to
 * the returned update type, and downloads and installs the package when the user confirms.
 * ckeckUpdate posts the current version code, and its callback either opens an UpdateDialog or
 * calls the ActionUpdate stored by setUpdateAction. Confirming calls update, which downloads into
 * the app's files folder while refreshing a progress notification. It then checks the package name
 * and signatures before handing the file to the system installer. The single shared instance holds
 * one ActionUpdate, so it must be set before checking.
 */
package com.sysabex.pony.controller;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sysabex.pony.PonyTripApplication;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.UpdateAppEntity;
import com.sysabex.pony.network.DownloadNetworkCallback;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.NetworkInfoManager;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.dialog.UpdateDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * app版本升级统一入口
 * */
public class ApplicationUpdateController {
    /**
     * Created on the first getInstance call and reused for every later call, so the action stored
     * here is shared by all callers.
     */
    private static ApplicationUpdateController mInstance;

    public static ApplicationUpdateController getInstance() {
        if (mInstance == null) {
            mInstance = new ApplicationUpdateController();
        }
        return mInstance;
    }

    /**
     * Called on every path that ends without confirming an update or finishing the activity; it is
     * used without a null check, so setUpdateAction must run before ckeckUpdate.
     */
    private ActionUpdate mAction;

    /**
     * @param action:不需要或者不更新app，执行回调
     * */
    public ApplicationUpdateController setUpdateAction(ActionUpdate action) {
        mAction = action;
        return this;
    }

    /**
     * 获取app的build版本号
     * 用于升级
     * */
    private int getVersionCode(Context context) {
        // Falls back to 0 when the package lookup fails, which ckeckUpdate then sends as
        // buildVersion "0".
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 校验下载的安装包与当前应用包名及签名一致
     * */
    private boolean isSignedLikeInstalledApp(File apk) {
        // A missing path or a directory is rejected before the package manager is asked to parse
        // it.
        if (apk == null || !apk.isFile()) {
            return false;
        }
        Context context = PonyTripApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // The archive must parse, carry at least one signature and declare this app's own package
        // name, so a different package is refused even if it is signed alike.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so signer order does not matter and duplicates collapse; an
            // installed set {A} matches an archive signed {A} but not one signed {A, B}.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openFile(File result) {
        Intent intent = new Intent();
        // Needed because the activity is started from the application context, which is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
        PonyTripApplication.getInstance().startActivity(intent);
    }


    public void ckeckUpdate() {
        // When offline the request is skipped and the caller continues as if no update exists.
        if (!NetworkInfoManager.isNetConnected()) {
            mAction.dontNeedUpdate();
            return;
        }
        HashMap<String, String> parames = new HashMap<>();
        parames.put("appType", "2");
        // Concatenating with an empty string turns the int version code into its decimal text, so
        // 42 is sent as "42".
        parames.put("buildVersion", getVersionCode(PonyTripApplication.getInstance()) + "");
        HttpRequestManager.postRequest(URLConstant.CHECK_UPDATE, parames, new NetWorkCallBack<UpdateAppEntity>(UpdateAppEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int code, String errorcode, String message) {
                // A failed request is handled like having no update, so the caller proceeds
                // instead of waiting.
                mAction.dontNeedUpdate();
            }

            @Override
            public void doSuccess(final UpdateAppEntity entity) {
                Log.w("bbbbUpdatecontroller", "success");
                // A false isUpdate flag, a null app block and an unknown update type all end in
                // dontNeedUpdate.
                if (entity.getData().getIsUpdate()) {
                    final UpdateAppEntity.Data.AppInfo appInfo = entity.getData().getApp();
                    if (appInfo != null) {
                        final String updateUrl = appInfo.getUrl();
                        // Type 1 is gated by a stored version, type 2 by a stored time, and type 3
                        // always shows the dialog; any other value skips updating.
                        switch (appInfo.getUpdateType()) {
                            case 1: {//普通更新
                                // The dialog appears only when AccountManager accepts this scn;
                                // dismissing it stores the scn that the same check receives next
                                // time.
                                if (AccountManager.getInstance().isUpadateVersion(appInfo.getScn())) {
                                    UpdateDialog updateDialog = new UpdateDialog(PonyTripApplication.getCurrentActivity());
                                    updateDialog.setOnDialogListener(new UpdateDialog.OnDialogListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Confirming starts the download and finishes the
                                            // current activity without calling mAction, so the
                                            // caller's flow stops here; types 2 and 3 do the same.
                                            ApplicationUpdateController.getInstance().update(updateUrl);
                                            PonyTripApplication.getCurrentActivity().finish();
                                        }

                                        @Override
                                        public void onCanceled() {
                                            AccountManager.getInstance().storeCommonUpdateVersion(appInfo.getScn());
                                            mAction.dontNeedUpdate();
                                            return;
                                        }
                                    });
                                    updateDialog.setData(entity);
                                    updateDialog.show();
                                } else {
                                    mAction.dontNeedUpdate();
                                    return;
                                }
                            }
                            break;
                            case 2: { //可忽略更新
                                // The dialog shows only when the current time in milliseconds is
                                // past the value AccountManager returns; dismissing it stores the
                                // dismissal time and the server's interval and unit.
                                long nowtime = System.currentTimeMillis();
                                long oldtime = AccountManager.getInstance().getImportantDifference();
                                if (nowtime > oldtime) {
                                    UpdateDialog updateDialog = new UpdateDialog(PonyTripApplication.getCurrentActivity());
                                    updateDialog.setOnDialogListener(new UpdateDialog.OnDialogListener() {
                                        @Override
                                        public void onConfirm() {
                                            ApplicationUpdateController.getInstance().update(updateUrl);
                                            PonyTripApplication.getCurrentActivity().finish();
                                        }

                                        @Override
                                        public void onCanceled() {
                                            AccountManager.getInstance().storeImportantLasttime(System.currentTimeMillis());
                                            AccountManager.getInstance().storeImportantUpdateInfo(appInfo.getInterVals(), appInfo.getIntervalUnit());
                                            mAction.dontNeedUpdate();
                                            return;
                                        }
                                    });
                                    updateDialog.setData(entity);
                                    updateDialog.show();
                                } else {
                                    mAction.dontNeedUpdate();
                                    return;
                                }
                            }
                            break;
                            case 3: {//必须更新
                                UpdateDialog updateDialog = new UpdateDialog(PonyTripApplication.getCurrentActivity());
                                updateDialog.setOnDialogListener(new UpdateDialog.OnDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        ApplicationUpdateController.getInstance().update(updateUrl);
                                        PonyTripApplication.getCurrentActivity().finish();
                                    }

                                    @Override
                                    public void onCanceled() {
                                        // Declining a mandatory update closes the current activity
                                        // and never calls mAction.
                                        PonyTripApplication.getCurrentActivity().finish();
                                    }
                                });
                                updateDialog.setData(entity);
                                updateDialog.show();
                            }
                            break;
                            // An update type other than 1, 2 or 3 is treated as no update.
                            default: {
                                mAction.dontNeedUpdate();
                                return;
                            }
                        }

                    }else{
                        mAction.dontNeedUpdate();
                        return;
                    }
                } else {
                    mAction.dontNeedUpdate();
                    return;
                }
            }

        });
    }

    public void update(String updateUrl) {
        // An empty URL or a false storage check ends silently, with no callback to the caller and
        // no message to the user.
        if (TextUtils.isEmpty(updateUrl)) {
            return;
        }
        final boolean exists = CommonUtils.checkExternalStorageState();
        if (!exists) {
            return;
        }
        // Writes to the fixed path pony.apk inside the app's files folder, so every download
        // targets the same file.
        HttpRequestManager.download(updateUrl, PonyTripApplication.getInstance().getFilesDir().getPath() + "/pony.apk", new DownloadNetworkCallback() {
            // Notification id 2 is the one doLoading posts, and both outcomes cancel it so no
            // progress bar is left behind.
            @Override
            public void doFailed() {
                ((NotificationManager) PonyTripApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
            }

            @Override
            public void doSuccess(File result) {
                ((NotificationManager) PonyTripApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
                // A file that fails the package or signature check is deleted and never opened.
                if (!isSignedLikeInstalledApp(result)) {
                    if (result != null) {
                        result.delete();
                    }
                    return;
                }
                // Kept in the app's own files folder, which no other app can write; made readable
                // so that the installer can open it.
                result.setReadable(true, false);
                openFile(result);
            }

            @Override
            public void doLoading(long total, long current, boolean isDownloading) {
                // A new notification is built on every progress callback and posted under id 2,
                // replacing the previous one.
                Notification notification = new Notification.Builder(PonyTripApplication.getInstance())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .getNotification();
                notification.contentView = new RemoteViews(PonyTripApplication.getInstance().getPackageName(), R.layout.notification_progressbar);
                notification.contentView.setImageViewResource(R.id.iv_notification, R.mipmap.update_notification_img);
                // The percentage is computed in long before the int cast: a total of 200 and
                // current of 50 give 100*50/200 = 25, while a total of 0 or less shows an
                // indeterminate bar at 0 instead of dividing by zero.
                notification.contentView.setProgressBar(R.id.pb_notification, 100, total > 0 ? (int) (100 * current / total) : 0, total <= 0);
                notification.contentView.setTextViewText(R.id.tv_notification, "正在下载 下载后将自动安装");
                ((NotificationManager) PonyTripApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, notification);
            }

            @Override
            public void doStarted() {
                Toast.makeText(PonyTripApplication.getCurrentActivity(), "开始下载", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Implemented by the caller to continue its own flow when no update will be installed; see
     * mAction for when it fires.
     */
    public interface ActionUpdate{
        void dontNeedUpdate();
    }
}
