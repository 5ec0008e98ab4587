/*
 * Holds a splash-screen response with a single picture URL; getData returns null when the section
 * is missing, so callers must check it.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

/**
 * 启动闪屏
 */
public class FlashImgEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String picUrl;

        public String getPicUrl() {
            return picUrl;
        }
    }

}
