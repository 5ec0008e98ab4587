/*
 * Holds one page of candidate lines that users can vote for. Data has the page count, the page
 * number and the lines list. Each VoteLineEntity carries its ids, start and end addresses, times,
 * vote count, whether the user has voted, a status and its stops as VoteLineStationEntity items.
 * Every list getter returns an empty list when its field is null, so loops over lines and stations
 * need no null checks.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteLineListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // Returns a new, unsaved Data when data is null, so its page count and page number read 0.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private int pageCount;
        private int pageNo;
        private List<VoteLineEntity> lines;

        public List<VoteLineEntity> getLines() {
            return lines == null ? new ArrayList<VoteLineEntity>() : lines;
        }

        public int getPageCount() {
            return pageCount;
        }

        public int getPageNo() {
            return pageNo;
        }

        public static class VoteLineEntity implements Serializable {
            /**
             * lineId is returned as a possibly null Integer, while voteId is exposed only as text
             * through getVoteId.
             */
            private Integer lineId;
            private Integer voteId;
            private String startAddr;
            private String endAddr;
            private String startTime;
            private String endTime;
            private int voteNum;
            private boolean isVote;
            private List<VoteLineStationEntity> stations;
            private int status;

            public int getVoteNum() {
                return voteNum;
            }

            public boolean getIsVote() {
                return isVote;
            }

            public String getStartAddr() {
                return startAddr;
            }

            public String getEndAddr() {
                return endAddr;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public int getStatus() {
                return status;
            }

            public Integer getLineId() {
                return lineId;
            }

            public String getVoteId() {
                // Converts the boxed id to text and gives "" for null; a voteId of 42 returns
                // "42".
                return voteId == null ? "" : voteId.toString();
            }

            public List<VoteLineStationEntity> getStations() {
                // A null stations field yields a new empty list on each call, and items added to
                // it are not kept.
                return stations == null ? new ArrayList<VoteLineStationEntity>() : stations;
            }

            public static class VoteLineStationEntity implements Serializable {
                private String stationName;
                /**
                 * Coordinates are boxed Doubles and can be null, unlike the primitive doubles in
                 * ViaStationListEntity, so check them for null before unboxing.
                 */
                private Double longitude;
                private Double latitude;
                private int stationSeq;
                private String arriveTime;

                public String getStationName() {
                    return stationName;
                }

                public Double getLongitude() {
                    return longitude;
                }

                public Double getLatitude() {
                    return latitude;
                }

                public int getStationSeq() {
                    return stationSeq;
                }

                public String getArriveTime() {
                    return arriveTime;
                }
            }
        }
    }
}
