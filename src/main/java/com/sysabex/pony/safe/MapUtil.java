package com.sysabex.pony.safe;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil {

    /**
     * The entries sorted by key, ascending.
     */
    public static Map<String, String> sortAsc(Map<String, String> map) {
        // TreeMap orders keys by String.compareTo, so upper-case keys sort before lower-case ones.
        return new TreeMap<String, String>(map);
    }
}
