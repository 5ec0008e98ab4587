/*
 * Gson helpers. The two writers use a plain Gson, while the two readers build a Gson whose
 * exclusion strategy skips every field carrying GsonExcludeField. On any parse or cast failure the
 * readers print the stack trace and return null, and NetWorkCallBack.getEntity turns that null
 * into an error entity.
 */
package com.sysabex.pony.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sysabex.pony.annotation.GsonExcludeField;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    public static String jsonStringFromBean(BaseEntity err) {

        Gson gson = new Gson();
        // No exclusion strategy is used here, so fields marked GsonExcludeField are still written.
        return gson.toJson(err);

    }

    public static String jsonStringFromObj(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);

    }

    public static BaseEntity parseMainBeanFromJson(String jsonString, Class<?> clazz) {

        BaseEntity err = null;
        //解析json  
        GsonBuilder builder = new GsonBuilder();
        ExclusionStrategy strategy = new ExclusionStrategy() {

            @Override
            public boolean shouldSkipField(FieldAttributes f) {

                GsonExcludeField esf = f.getAnnotation(GsonExcludeField.class);
                return esf != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {

                // Returning false excludes no whole class; only annotated fields are skipped.
                return false;
            }
        };

        // 通过gsonbuilder管理策略  
        Gson gson = builder.setExclusionStrategies(strategy).create();
        try {
            // clazz must be BaseEntity or a subclass; any other class fails this cast and the
            // method returns null.
            err = (BaseEntity) gson.fromJson(jsonString, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return err;
    }

    /**
     * 解析滤除特别字段的json串
     *
     * @param jsonString
     * @param type
     * @return
     */
    public static List<?> parseBeanFromJson(String jsonString, Type type) {

        // type must describe a List, for example one built with TypeToken. A non-list result fails
        // the implicit cast inside the try and gives null.
        List<?> errlist = null;
        //解析json
        GsonBuilder builder = new GsonBuilder();
        ExclusionStrategy strategy = new ExclusionStrategy() {

            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                GsonExcludeField esf = f.getAnnotation(GsonExcludeField.class);
                return esf != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {

                return false;
            }
        };

        // 通过gsonbuilder管理策略
        Gson gson = builder.setExclusionStrategies(strategy).create();
        try {
            errlist = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return errlist;
    }
}
