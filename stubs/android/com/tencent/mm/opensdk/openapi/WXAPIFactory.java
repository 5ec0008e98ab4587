// Stand-in for WeChat OpenSDK's WXAPIFactory: a WeChat that answers every payment as cancelled
// (unless a test sets it paid) through the app's own <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static volatile boolean paid;

    private WXAPIFactory() {
    }

    /** Tests only: make later payments succeed (true) or be cancelled (false, the default). */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, while OpenSDK uses it to check the WeChat package's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId != null) {
                this.appId = appId;
            }
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            // Unlike OpenSDK, which hands the request to the WeChat program, this stub starts the
            // app's own WXPayEntryActivity with the request as extras.
            Bundle extras = new Bundle();
            req.toBundle(extras);
            extras.putString("_wxapi_appid", appId);
            String pkg = context.getPackageName();
            Intent intent = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            intent.putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null
                    || extras.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayReq req = new PayReq();
            req.fromBundle(extras);
            PayResp resp = new PayResp();
            resp.transaction = req.transaction;
            resp.prepayId = req.prepayId;
            resp.extData = req.extData;
            // No real payment takes place: the paid flag alone gives ERR_OK, and otherwise the
            // answer is ERR_USER_CANCEL.
            resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp.errStr = paid ? null : "user cancelled";
            handler.onResp(resp);
            return true;
        }
    }
}
