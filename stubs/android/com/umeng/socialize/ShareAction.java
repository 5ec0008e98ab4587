// Stand-in for U-Share's ShareAction: succeeds when the target program is installed (SMS goes through the
// system's messaging program), otherwise reports an error; the result arrives on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onCancel is never called in this stub.
     */
    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        final Throwable error = send();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onResult(platform);
            } else {
                listener.onError(platform, error);
            }
        });
    }

    private Throwable send() {
        if (platform == null || media == null) {
            return new IllegalStateException("no platform or media to share");
        }
        String pkg = platform.getTargetPackage();
        if (pkg == null) {
            String body = (media.getTitle() == null ? "" : media.getTitle() + " ") + media.toUrl();
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body);
            if (sms.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(sms);
            }
            return null;
        }
        // This stub only checks that the target program is installed and then reports success,
        // while U-Share opens that program to share.
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return new IllegalStateException(platform + " is not installed (" + pkg + ")");
        }
    }
}
