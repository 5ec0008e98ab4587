/*
 * Builds and reads query strings from parameter maps, with no URL encoding or decoding in either
 * direction.
 */
package com.sysabex.pony.safe;

import java.util.LinkedHashMap;
import java.util.Map;

public class UrlUtil {

    /**
     * "k1=v1&k2=v2" in the map's order, without a leading "?" and without encoding.
     */
    public static String toUrl(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * The parameters after the first "?"; empty when there is no query.
     */
    public static Map<String, String> parse(String urlAndParam) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        int index = urlAndParam.indexOf("?");
        if (index < 0) {
            return map;
        }
        // Empty pieces from "&&" or a trailing "&" are skipped, and a piece with no "=" maps to an
        // empty value, so "a=1&b" gives a→"1" and b→"".
        for (String pair : urlAndParam.substring(index + 1).split("&")) {
            if (pair.length() > 0) {
                int eq = pair.indexOf("=");
                // A repeated key keeps the position where it first appeared in the map but takes
                // the last value.
                map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return map;
    }
}
