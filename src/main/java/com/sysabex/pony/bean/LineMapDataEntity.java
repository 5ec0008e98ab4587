/*
 * Holds a line id and its map data string; getData returns null when the section is missing, and
 * lineId is a boxed Long that may be null.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

public class LineMapDataEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Long lineId;
        private String mapData;
        
        public Long getLineId() {
            return lineId;
        }
        
        public String getMapData() {
            return mapData;
        }
        
    }
}
