/*
 * Holds a response listing opened cities, each with a centre id, name, adcode, area code, pinyin
 * and zip code. The list getters never return null, and the pinyin and zip getters replace empty
 * values, so display code gets a usable string for every city.
 */
package com.sysabex.pony.bean;

import android.text.TextUtils;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已开通的城市列表
 */
public class AlreadlyOpenCityListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // A fresh empty Data is created on every call while data is null; it is not cached.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<AlreadlyOpenCityEntity> cityList;

        public List<AlreadlyOpenCityEntity> getCityList() {
            return cityList == null ? new ArrayList<AlreadlyOpenCityEntity>() : cityList;
        }

        public static class AlreadlyOpenCityEntity {
            private int centerId;
            private String cityname;
            private String adcode;
            private String areaCode;
            private String pinyin;
            private String zipCode;

            public String getAdcode() {
                return adcode;
            }

            public String getCityname() {
                return cityname;
            }

            public int getCenterId() {
                return centerId;
            }

            public String getAreaCode() {
                return areaCode;
            }

            public String getPinyin() {
                // Null or empty pinyin becomes "#"; otherwise it is upper-cased with the default
                // locale, so "beijing" returns "BEIJING". A new string is produced per call, and
                // the stored field is left unchanged.
                return TextUtils.isEmpty(pinyin) ? "#" : pinyin.toUpperCase();
            }

            public String getZipCode() {
                // Null and empty both come back as "", so this getter never returns null.
                return TextUtils.isEmpty(zipCode) ? "" : zipCode;
            }

        }

    }
}
