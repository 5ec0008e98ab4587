/*
 * Carries the result of an app update check. Data says whether an update is offered and, in
 * AppInfo, gives the version name, numeric codes, prompt text, download url and an interval with
 * its unit.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

public class UpdateAppEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // Unlike the list entities, this returns data unchanged, so callers must handle null;
        // getApp can likewise return null.
        return data;
    }

    public static class Data {
        private boolean isUpdate;
        private AppInfo app;

        public boolean getIsUpdate() {
            return isUpdate;
        }

        public AppInfo getApp() {
            return app;
        }

        public static class AppInfo {
            private String versionName;
            /**
             * scn, updateType and interVals are ints read as they are, and they are 0 when unset.
             */
            private int scn;
            private int updateType;
            private String prompt;
            private String url;
            private int interVals;
            private String intervalUnit;

            public String getVersionName() {
                return versionName;
            }

            public int getScn() {
                return scn;
            }

            public int getUpdateType() {
                return updateType;
            }

            public String getPrompt() {
                return prompt;
            }

            public String getUrl() {
                return url;
            }

            public int getInterVals() {
                return interVals;
            }

            public String getIntervalUnit() {
                return intervalUnit;
            }
        }

    }
}
