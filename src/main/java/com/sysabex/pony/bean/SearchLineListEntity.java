/*
 * Holds a line search reply: Data wraps a list of bus runs, each with a name, times, station
 * names, two prices, an id and a sale status code. Runs implement Android's Parcelable so they can
 * travel in an Intent or Bundle. The Parcel constructor and writeToParcel must handle the fields
 * in the same order. getData and getRbs return fresh empty objects when their fields are missing.
 */
package com.sysabex.pony.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;

public class SearchLineListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private ArrayList<SearchLineEntity> rbs;

        /**
         * When the list is missing, a new empty ArrayList is returned and not stored. A parsed
         * list is returned as the live field.
         */
        public ArrayList<SearchLineEntity> getRbs() {
            return rbs == null ? new ArrayList<>() : rbs;
        }

        public static class SearchLineEntity implements Parcelable {
            private String busnumName;// 班次名称
            private String startTime;// 出发时间
            private String endTime;// 到达时间
            private String startStationName;// 出发地站点名称
            private String endStationName;// 到达地站点名称
            private double originalTicketPrice;// 原价
            private double ticketPrice;// 售价（也就是裸票价格）
            private long rbId;// 共享巴士Id
            private int saleStatus;// 班次销售状态 6：停止售票 5：已售完 4：已过期 3：已停运 2：未开售 1：可售

            /**
             * Reads the fields in exactly the order writeToParcel writes them: five strings, two
             * doubles, a long, then an int. A field added in one method but not at the same
             * position in the other shifts every later read, so values land in the wrong fields.
             * No public constructor is declared.
             */
            protected SearchLineEntity(Parcel in) {
                busnumName = in.readString();
                startTime = in.readString();
                endTime = in.readString();
                startStationName = in.readString();
                endStationName = in.readString();
                originalTicketPrice = in.readDouble();
                ticketPrice = in.readDouble();
                rbId = in.readLong();
                saleStatus = in.readInt();
            }

            public String getBusnumName() {
                return busnumName;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getStartStationName() {
                return startStationName;
            }

            public String getEndStationName() {
                return endStationName;
            }

            public double getOriginalTicketPrice() {
                return originalTicketPrice;
            }

            public double getTicketPrice() {
                return ticketPrice;
            }

            public long getRbId() {
                return rbId;
            }

            public int getSaleStatus() {
                return saleStatus;
            }

            /**
             * Zero signals that the parcel content holds no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Prices go out as raw doubles and the status as its int code. Nothing is formatted or
             * checked on the way.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(busnumName);
                dest.writeString(startTime);
                dest.writeString(endTime);
                dest.writeString(startStationName);
                dest.writeString(endStationName);
                dest.writeDouble(originalTicketPrice);
                dest.writeDouble(ticketPrice);
                dest.writeLong(rbId);
                dest.writeInt(saleStatus);
            }

            /**
             * Android looks up this public static field named CREATOR to rebuild runs from a
             * Parcel. newArray returns a typed array of the given size with all slots null.
             */
            public static final Creator<SearchLineEntity> CREATOR = new Creator<SearchLineEntity>() {
                @Override
                public SearchLineEntity createFromParcel(Parcel in) {
                    return new SearchLineEntity(in);
                }

                @Override
                public SearchLineEntity[] newArray(int size) {
                    return new SearchLineEntity[size];
                }
            };
        }
    }
}
