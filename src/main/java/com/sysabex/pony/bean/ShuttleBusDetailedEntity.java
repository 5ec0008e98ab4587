/*
 * Models the detail reply for a shuttle bus ticket: Data holds one Details object that groups
 * basic ticket info, route stations, available days, package tickets, breakfast options and extra
 * info with a car id. The list getters replace missing lists with fresh empty ones. getData,
 * getDetail, getInfo and getExtInfo return null when their field is absent. Stations and
 * Breakfasts implement Parcelable so a chosen item can be passed between Android components. Each
 * pairs a Parcel constructor with a writeToParcel that must list the fields in the same order.
 */
package com.sysabex.pony.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 往返车票详情
 */
public class ShuttleBusDetailedEntity extends BaseEntity {
    private Data data;

    /**
     * This returns null when the reply has no data, unlike the list replies that build an empty
     * fallback. Callers must check it before calling getDetail.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private Details detail;

        /**
         * Also passes null through, so a chain like getData().getDetail().getInfo() needs a check
         * at each step.
         */
        public Details getDetail() {
            return detail;
        }

        /**
         * Holds everything shown for one ticket. Its lists are never null through their getters,
         * but info and extInfo can be.
         */
        public static class Details {
            private Info info;
            private ArrayList<Stations> stations;
            private List<String> days;
            private List<PkgTickets> mypackages;
            private ArrayList<Breakfasts> breakfasts;
            private ExtInfo extInfo;

            public Info getInfo() {
                return info;
            }

            /**
             * A parsed list is returned as the live field, so edits change it. A missing list
             * gives a new empty list that is discarded after the call.
             */
            public ArrayList<Stations> getStations() {
                return stations == null ? new ArrayList<>() : stations;
            }

            /**
             * Days are kept as raw strings; nothing here parses or orders them.
             */
            public List<String> getDays() {
                return days == null ? new ArrayList<>() : days;
            }

            /**
             * Backed by the mypackages field even though the getter is named getPkgs. When the
             * field is missing, an empty list is returned and not stored.
             */
            public List<PkgTickets> getPkgs() {
                return mypackages == null ? new ArrayList<>() : mypackages;
            }

            /**
             * Same fallback as the other list getters: a new, unstored empty list when breakfasts
             * is missing.
             */
            public ArrayList<Breakfasts> getBreakfasts() {
                return breakfasts == null ? new ArrayList<>() : breakfasts;
            }

            /**
             * Returns null when the reply has no extra info, so getExtInfo().getCarId() needs a
             * check first.
             */
            public ExtInfo getExtInfo() {
                return extInfo;
            }

            public static class ExtInfo {// 扩展信息
                private long carId;//车辆Id

                public long getCarId() {
                    return carId;
                }
            }

            /**
             * Prices are doubles as parsed, and the yes/no flags are 0/1 ints rather than
             * booleans.
             */
            public static class Info {// 车票基本信息
                private String busnumName;// 班次名称
                private double ticketPrice;// 售价（也就是裸票价格）
                private double originalTicketPrice;// 原价
                private String startStationName;// 出发地站点名称
                private String endStationName;// 到达地站点名称
                private String startTime;// 出发时间
                private String endTime;// 到达时间
                private int isEnterprise;// 是否企业用户:0=否,1=是
                private String enterpriseName;// 企业名称
                private int isFavo;// 是否收藏:0=否,1=是
                private Long enterpriseId;// 企业Id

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

                public int getIsEnterprise() {
                    return isEnterprise;
                }

                public int getIsFavo() {
                    return isFavo;
                }

                /**
                 * The id is boxed, so it is null when the reply omits it, and unboxing it to long
                 * would throw. isEnterprise is a primitive and reads 0 when omitted.
                 */
                public Long getEnterpriseId() {
                    return enterpriseId;
                }

                public String getEnterpriseName() {
                    return enterpriseName;
                }
            }

            /**
             * A boarding or drop-off stop with coordinates, order number and arrival time. Only
             * this type and Breakfasts in this file implement Parcelable.
             */
            public static class Stations implements Parcelable {// 车票上下车站点
                private long stationId;// 站点Id
                private String stationName;// 站点名称
                private double longitude;// 经度
                private double latitude;// 纬度
                private int stationSeq;// 站点序列
                private String arriveTime;// 到达时间
                private String stationAddr;// 站点地址

                /**
                 * The read order is long, string, two doubles with longitude before latitude, int,
                 * then two strings, and writeToParcel mirrors it. Because longitude and latitude
                 * are both doubles, swapping them in only one method compiles but silently
                 * exchanges the coordinates.
                 */
                protected Stations(Parcel in) {
                    stationId = in.readLong();
                    stationName = in.readString();
                    longitude = in.readDouble();
                    latitude = in.readDouble();
                    stationSeq = in.readInt();
                    arriveTime = in.readString();
                    stationAddr = in.readString();
                }

                public long getStationId() {
                    return stationId;
                }

                public String getStationName() {
                    return stationName;
                }

                public double getLongitude() {
                    return longitude;
                }

                public double getLatitude() {
                    return latitude;
                }

                public int getStationSeq() {
                    return stationSeq;
                }

                public String getArriveTime() {
                    return arriveTime;
                }

                public String getStationAddr() {
                    return stationAddr;
                }

                /**
                 * Zero means the parcel content has no file descriptors.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeLong(stationId);
                    dest.writeString(stationName);
                    dest.writeDouble(longitude);
                    dest.writeDouble(latitude);
                    dest.writeInt(stationSeq);
                    dest.writeString(arriveTime);
                    dest.writeString(stationAddr);
                }

                /**
                 * Android finds this public static field by the name CREATOR when unparcelling
                 * Stations. newArray gives an array of null slots of the requested size.
                 */
                public static final Creator<Stations> CREATOR = new Creator<Stations>() {
                    @Override
                    public Stations createFromParcel(Parcel in) {
                        return new Stations(in);
                    }

                    @Override
                    public Stations[] newArray(int size) {
                        return new Stations[size];
                    }
                };
            }

            /**
             * Not Parcelable, unlike Stations and Breakfasts. Its getters use the word Package
             * while the fields use the mypackage prefix, so searching for one name will not find
             * the other.
             */
            public static class PkgTickets {// 套票
                private long mypackageId;// 套票Id
                private String mypackageName;// 套票名
                private int mypackageType;// 套票类型:1=时间段,2=次数
                private double price;// 套票原价
                private double discountPrice;// 套票价格
                private int days;// 可用天数(次数套票:此次数可以使用数次/时间段内不限次数)
                private String remark;// 说明
                private String startDate;// 可用开始日期

                /**
                 * Returns the primitive id, so a missing id reads as 0.
                 */
                public long getPackageId() {
                    return mypackageId;
                }

                public String getPackageName() {
                    return mypackageName;
                }

                public int getPackageType() {
                    return mypackageType;
                }

                public double getPrice() {
                    return price;
                }

                public double getDiscountPrice() {
                    return discountPrice;
                }

                public int getDays() {
                    return days;
                }

                public String getRemark() {
                    return remark;
                }

                public String getStartDate() {
                    return startDate;
                }
            }

            /**
             * A breakfast option with an id, name, price, picture address and remark, made
             * Parcelable so one can be passed to another screen.
             */
            public static class Breakfasts implements Parcelable {// 早餐
                private long breakfastId;// 早餐Id
                private String breakfastName;// 早餐名
                private double breakfastPrice;// 价格
                private String breakfastPic;// 图片地址
                private String remark;// 说明

                /**
                 * The read order is long, string, double, then two strings, exactly as
                 * writeToParcel writes them. Any new field must be added at the same position in
                 * both methods.
                 */
                protected Breakfasts(Parcel in) {
                    breakfastId = in.readLong();
                    breakfastName = in.readString();
                    breakfastPrice = in.readDouble();
                    breakfastPic = in.readString();
                    remark = in.readString();
                }

                public long getBreakfastId() {
                    return breakfastId;
                }

                public String getBreakfastName() {
                    return breakfastName;
                }

                public double getBreakfastPrice() {
                    return breakfastPrice;
                }

                public String getBreakfastPic() {
                    return breakfastPic;
                }

                public String getRemark() {
                    return remark;
                }

                /**
                 * Zero means no file descriptors are written.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeLong(breakfastId);
                    dest.writeString(breakfastName);
                    dest.writeDouble(breakfastPrice);
                    dest.writeString(breakfastPic);
                    dest.writeString(remark);
                }

                /**
                 * Android uses this CREATOR to rebuild Breakfasts from a Parcel and to allocate
                 * typed arrays whose slots start as null.
                 */
                public static final Creator<Breakfasts> CREATOR = new Creator<Breakfasts>() {
                    @Override
                    public Breakfasts createFromParcel(Parcel in) {
                        return new Breakfasts(in);
                    }

                    @Override
                    public Breakfasts[] newArray(int size) {
                        return new Breakfasts[size];
                    }
                };
            }
        }
    }
}
