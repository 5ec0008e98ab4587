/*
 * Holds one page of messages with page number and count; each message has an id, title, time,
 * content and a read flag. The message list is created lazily and stored, unlike the other list
 * getters in this package, but getData still returns an unstored Data when the section is missing,
 * so additions then are lost.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class MsgListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // A fresh empty Data is returned on every call while data is null.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private int pageNo;
        private int pageCount;
        private List<MsgEntity> messageList;

        public int getPageNo() {
            return pageNo;
        }

        public int getPageCount() {
            return pageCount;
        }

        public List<MsgEntity> getMessageList() {
            // The new list is stored in the field, so later calls on the same Data return it and
            // items added to it remain.
            if (messageList == null) {
                messageList = new ArrayList<>();
            }
            return messageList;
        }

        public static class MsgEntity {
            private long messageId;
            private String title;
            private String time;
            private String content;
            /**
             * Boxed so a missing flag stays null; getIsRead turns it into a boolean.
             */
            private Integer isRead;

            public long getMessageId() {
                return messageId;
            }

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public boolean getIsRead() {
                // a missing flag counts as read
                boolean isRead1 = true;
                // The null check must come first because comparing the Integer with an int literal
                // unboxes it and would throw on null.
                if (isRead != null) {
                    // Only 0 gives false; 1 and any other value, such as 2, leave the result true.
                    if (isRead == 0) {
                        isRead1 = false;
                    } else if (isRead == 1) {
                        isRead1 = true;
                    }
                }
                return isRead1;
            }
        }
    }
}
