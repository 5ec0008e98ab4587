/*
 * Holds a response listing home-page activity entries, each exposing an id, title, small picture
 * URL and Android URL. The layout matches ActivityCenterListEntity but is a separate type, so
 * changes to one do not carry over to the other. The outer getters return fresh empty objects when
 * missing.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页活动列表
 */
public class MainActivityListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // While data is null each call returns a different empty Data; nothing is cached.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<MainActivityEntity> mainShowList;

        public List<MainActivityEntity> getMainShowList() {
            // Returns a new, unstored empty list when mainShowList is null.
            return mainShowList == null ? new ArrayList<MainActivityEntity>() : mainShowList;
        }

        public static class MainActivityEntity {
            private Integer activeId;
            private String title;
            private String smallPicUrl;
            private String iosUrl;
            private String androidUrl;

            public Integer getActiveId() {
                // Boxed id, so it may be null and must not be unboxed unchecked.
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
