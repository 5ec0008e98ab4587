/*
 * Holds a response whose data section carries a list of activity entries, each exposing an id,
 * title, small picture URL and Android URL. The outer getters replace a missing section or list
 * with a fresh empty one, so callers can walk the list without null checks.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动中心
 */
public class ActivityCenterListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // When data is null, each call builds a new Data that is never stored, so two calls return
        // different objects and anything set on the result is lost.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<ActivityCenterEntity> activeCenterList;

        public List<ActivityCenterEntity> getActiveCenterList() {
            // A missing list yields a new ArrayList per call that is not kept, so adding to it
            // does not change this Data.
            return activeCenterList == null ? new ArrayList<ActivityCenterEntity>() : activeCenterList;
        }

        public static class ActivityCenterEntity {
            private Integer activeId;
            private String title;
            private String smallPicUrl;
            private String iosUrl;
            private String androidUrl;

            public Integer getActiveId() {
                return activeId;
            }

            public String getTitle() {
                return title;
            }

            public String getSmallPicUrl() {
                return smallPicUrl;
            }

            public String getAndroidUrl() {
                return androidUrl;
            }
        }
    }
}
