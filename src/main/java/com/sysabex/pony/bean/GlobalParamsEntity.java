/*
 * Holds a response listing global parameters as type, name and value strings. The data and list
 * getters never return null; entries keep the order and duplicates they arrived with, since
 * nothing here merges or indexes them.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class GlobalParamsEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // Each call returns a new empty Data while data is null; nothing is cached.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<GlobalParamList> globalParamList;

        public List<GlobalParamList> getGlobalParamList() {
            // A missing list yields a fresh empty list that is not stored back.
            return globalParamList == null ? new ArrayList<GlobalParamList>() : globalParamList;
        }

        public static class GlobalParamList {
            private String type;
            private String name;
            private String value;

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
    }

}
