/*
 * Signs requests and checks their signatures. The parameters are sorted in ascending order and
 * joined onto the URL as a query. Then "_" and the key are appended, and the result is hashed with
 * SHA-1. checkSign rebuilds the same text without the "sign" parameter and compares the hashes.
 * The single-string createSign splits a full URL and delegates to the three-argument version.
 */
package com.sysabex.pony.safe;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TokenUtil {

    public static boolean checkSign(IKey keytoken, String url, Map<String, String> params) {
        // The URL must not contain "?" because the query is appended here. A missing key, a blank
        // URL or null params all give false.
        if (keytoken != null && StringUtils.isNotBlank(keytoken.getKey()) && StringUtils.isNotBlank(url) && url.indexOf("?") == -1 && params != null) {
            if (!params.containsKey("sign")) {
                return false;
            }
            try {
                // The sign value is removed from the caller's map, so it is left out of the signed
                // text and stays absent after the call.
                String sign = params.remove("sign");
                String temp = url + "?" + UrlUtil.toUrl(MapUtil.sortAsc(params));		//参数排序后，重新进行拼接
                String ckSign = Sha1.crypt(temp + "_" + keytoken.getKey());

                if (sign.equals(ckSign)) {
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public static String createSign(IKey keytoken, String url, Map<String, String> params) {
        // The same rules as checkSign, except that a null map is treated as empty.
        if (keytoken != null && StringUtils.isNotBlank(keytoken.getKey()) && StringUtils.isNotBlank(url) && url.indexOf("?") == -1) {

            try {
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                String temp = url + "?" + UrlUtil.toUrl(MapUtil.sortAsc(params));
                Log.w("ggggggggge", temp);
                String sign = Sha1.crypt(temp + "_" + keytoken.getKey());
                return sign;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Null means the input was invalid or hashing threw.
        return null;
    }

    public static String createSign(IKey keytoken, String urlAndParam) {
        String url;
        Map<String, String> params;
        if (keytoken != null && StringUtils.isNotBlank(keytoken.getKey()) && StringUtils.isNotBlank(urlAndParam)) {
            if (urlAndParam.indexOf("?") > -1) {
                // The part before the first "?" is the base to sign. UrlUtil.parse receives the
                // whole string to pull the parameters from.
                url = urlAndParam.substring(0, urlAndParam.indexOf("?"));
            } else {
                url = urlAndParam;
            }
            params = UrlUtil.parse(urlAndParam);
            return createSign(keytoken, url, params);
        }
        return null;
    }

}
