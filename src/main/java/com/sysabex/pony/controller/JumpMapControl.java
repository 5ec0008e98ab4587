/*
 * Starts turn-by-turn routes in external map apps by building their deep-link URIs: one method
 * each for Baidu, Tencent and Gaode. Each method appends query fields to a StringBuilder,
 * URL-encodes only the destination name, chooses the coordinate type from a boolean and starts an
 * activity. Any exception, such as no app handling the URI, is caught and printed, and the caller
 * is not told. getAPPName supplies the app label used as the source or referer field.
 * isAppInstalled and isInstallMapAPP let callers check that one of the three packages is present
 * before jumping.
 */
package com.sysabex.pony.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图跳转导航
 */
public class JumpMapControl {
    /**
     * 百度地图包名
     */
    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    /**
     * 高德地图包名
     */
    public static final String GAODE_MAP_PACKAGE = "com.autonavi.minimap";
    /**
     * 腾讯地图包名
     */
    public static final String TENCENT_MAP_PACKAGE = "com.tencent.map";

    /**
     * 调用百度地图导航
     *
     * @param describle 目的地名称
     * @param mode      出行方式，如 driving transit walking cycling
     */
    public static final void jumpBaiduMap(Context context, String startstr, String dlong, String dlat, String describle, String mode, boolean isWgs84) {
        try {
            StringBuilder loc = new StringBuilder();
            loc.append("baidumap://map/direction?destination=");
            loc.append("latlng:");
            loc.append(dlat);
            loc.append(",");
            loc.append(dlong);
            loc.append("|");
            loc.append("name:");
            loc.append(Uri.encode(describle));
            // startstr is appended as-is right after the encoded name with no separator and no
            // encoding, so the caller's text must carry its own delimiter.
            if (!TextUtils.isEmpty(startstr)) {
                loc.append(startstr);
            }
            loc.append("&mode=");
            loc.append(mode);
            if (isWgs84) {
                loc.append("&coord_type=");
                loc.append("wgs84");
            } else {
                loc.append("&coord_type=");
                loc.append("gcj02");
            }
            // The Intent has data but no action or package, so the system picks the handler from
            // the URI alone.
            Intent baiduintent = new Intent();
            baiduintent.setData(Uri.parse(loc.toString()));
            context.startActivity(baiduintent);//发送给百度地图
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param dlong     经度
     * @param dlat      纬度
     * @param describle 地点名称
     */
    public static final void jumpQQMap(Context context, String startstr, double dlong, double dlat, String describle, String mode, boolean isGps) {
        // The doubles are turned into text by string concatenation. For example, lat 39.9 and lng
        // 116.4 become "&tocoord=39.9,116.4", latitude first. Only the place name is URL-encoded.
        try {
            StringBuilder loc = new StringBuilder();
            loc.append("qqmap://map/routeplan?");
            loc.append("type=");
            loc.append(mode);
            // The start text directly follows the literal label "起点" with nothing in between, and
            // it is not encoded.
            if (!TextUtils.isEmpty(startstr)) {
                loc.append("&from=起点");
                loc.append(startstr);
            }
            loc.append("&to=");
            loc.append(Uri.encode(describle));
            loc.append("&tocoord=");
            loc.append(dlat + "");
            loc.append(",");
            loc.append(dlong + "");
            // The Tencent coord_type is "1" when the input is GPS coordinates, otherwise "2".
            if (isGps) {
                loc.append("&coord_type=");
                loc.append("1");
            } else {
                loc.append("&coord_type=");
                loc.append("2");
            }
            // The app's label is appended without encoding.
            loc.append("&referer=");
            loc.append(getAPPName(context));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loc.toString()));
            context.startActivity(intent);//发送给腾讯地图
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 调用高德地图导航
     *
     * @param describle 目的地名称
     * @param mode      0：驾车；1：公交；2：步行；3：骑行
     */
    public static final void jumpGaodeMap(Context context, String startstr, String dlong, String dlat, String describle, String mode, boolean isGPS) {
        // startstr lands directly after the sourceApplication value, so it must begin with its own
        // "&" field separator.
        try {
            StringBuilder loc = new StringBuilder();
            loc.append("androidamap://route?sourceApplication=");
            loc.append(getAPPName(context));
            if (!TextUtils.isEmpty(startstr)) {
                loc.append(startstr);
            }
            loc.append("&dlat=");
            loc.append(dlat);
            loc.append("&dlon=");
            loc.append(dlong);
            loc.append("&dname=");
            loc.append(Uri.encode(describle));
            // dev is 1 for GPS coordinates and 0 otherwise. m is always 0, and t takes mode as
            // given, documented above as 0 to 3.
            if (isGPS) {
                loc.append("&dev=");
                loc.append(1);
            } else {
                loc.append("&dev=");
                loc.append(0);
            }
            loc.append("&m=");
            loc.append(0);
            loc.append("&t=");
            loc.append(mode);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(loc.toString()));
            // Limits the Intent to the Gaode package; if it is not installed, startActivity throws
            // and the catch below swallows it.
            intent.setPackage(GAODE_MAP_PACKAGE);
            context.startActivity(intent); //启动调用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every installed package, copies their names, then does a linear contains; an unknown
     * name returns false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * [获取应用程序名称]
     */
    public static String getAPPName(Context context) {
        // If the lookup throws, the catch leaves applicationInfo null and the label call below
        // still runs.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (Exception e) {
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * Stops at the first package found. Each check lists every installed package again, so a
     * device with none of the three triggers three full scans.
     */
    public static boolean isInstallMapAPP(Context context) {
        return isAppInstalled(context, GAODE_MAP_PACKAGE)
                || isAppInstalled(context, BAIDU_MAP_PACKAGE)
                || isAppInstalled(context, TENCENT_MAP_PACKAGE);
    }
}
