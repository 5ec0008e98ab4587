package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 座位选择
 */
public class SeatSelectListEntity extends BaseEntity {
    private Data data;

    /**
     * Never returns null; absent data yields an empty Data.
     */
    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<SeatPosition> postions;// 座位
        private SeatInfo seat;// 座位信息

        /**
         * An absent seat list becomes a fresh empty list.
         */
        public List<SeatPosition> getPostions() {
            return postions == null ? new ArrayList<>() : postions;
        }

        /**
         * May be null when the layout block is missing; callers must check before reading rows or
         * columns.
         */
        public SeatInfo getSeat() {
            return seat;
        }

        /**
         * One seat placed on the grid by x and y; usable and isBuy are separate flags, so a usable
         * seat may still be taken.
         */
        public static class SeatPosition {
            private int positionId;// 座位Id
            private String seatNum;// 座位编号
            private int x;// 横坐标
            private int y;// 纵坐标
            private int usable;// 是否可用:0=不可用,1=可用
            private int isBuy;// 是否已被人预订:0=可购买,1=已被人购买
            private String headPic;// 头像地址
            private String sex;// 性别
            private int sexFlag;// 是否男生:0=否,1是

            public int getPositionId() {
                return positionId;
            }

            public String getSeatNum() {
                return seatNum;
            }

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }

            public int getUsable() {
                return usable;
            }

            public int getIsBuy() {
                return isBuy;
            }

            public String getHeadPic() {
                return headPic;
            }

            public String getSex() {
                return sex;
            }

            public int getSexFlag() {
                return sexFlag;
            }
        }

        public static class SeatInfo {
            private int seatCount;// 座位数
            private int rowNum;// 行数
            private int columnNum;// 列数

            public int getSeatCount() {
                return seatCount;
            }

            public int getRowNum() {
                return rowNum;
            }

            public int getColumnNum() {
                return columnNum;
            }
        }
    }
}
