/*
 * Holds a user's profile response. Data wraps the User record and a register flag. User carries
 * identity, balances, counts, freeze details and an optional AuthLicense with identity and licence
 * review results. getUser creates an empty User on its first call and keeps it, so later calls
 * share one instance. Several getters shape values for display: money fields become two-decimal
 * strings, and empty invite codes and freeze fields are replaced with fixed text.
 */
package com.sysabex.pony.bean;

import android.text.TextUtils;

import com.sysabex.pony.network.BaseEntity;

import java.io.Serializable;
import java.text.DecimalFormat;

public class UserInfoEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // Returns data unchanged, so it is null when unset, and a call such as getData().getUser()
        // then throws NullPointerException.
        return data;
    }

    public static class Data {
        private User userInfo;
        private int register;

        public User getUser() {
            // Creates and stores a User on first use, so the first call on an empty Data and every
            // later call return the same object, and edits to it persist.
            if (userInfo == null) {
                userInfo = new User();
            }
            return userInfo;
        }

        public boolean isNewUser() {
            // Only the value 1 marks a new user; 0, 2 or any other value gives false.
            return register == 1;
        }

        /**
         * Serializable so the user can be passed in a Bundle; AuthLicense is Serializable too, so
         * a user that has one goes along with it.
         */
        public static class User implements Serializable {
            private String token;
            private String userId;
            private String inviteCode;
            private String mobile;
            private String name;
            private String nickName;
            private String email;
            private String sex;
            private int age;
            private String portrait;
            private double wallet;
            private int illegalCount;
            private int messageCount;
            private int usableTicketCount;
            private double carDeposit;
            private double illegalDeposit;
            private int couponCount;
            /**
             * invoiceAmount, job and business are boxed and can be null, so unboxing them into
             * double or int throws NullPointerException. The counts and deposits are primitives
             * that read 0 when unset.
             */
            private Double invoiceAmount;
            private String frozenEndDate;
            private String frozenReason;
            private Integer job;
            private Integer business;
            private int status;
            private AuthLicense authLicense;

            public boolean hasIllegal() {
                // hasIllegal, hasMsg and hasNoUseTicket each test their count for non-zero, so a
                // negative count also reads as true.
                return illegalCount != 0;
            }

            public boolean hasMsg() {
                return messageCount != 0;
            }

            public boolean hasNoUseTicket() {
                return usableTicketCount != 0;
            }

            public boolean hasNoGetCarId() {
                // Always returns false, whatever the fields hold.
                return false;
            }

            public String getToken() {
                return token;
            }

            public String getUserId() {
                return userId;
            }

            public String getInviteCode() {
                // Maps both null and empty to "", so callers always get a non-null string.
                return TextUtils.isEmpty(inviteCode) ? "" : inviteCode;
            }

            public String getMobile() {
                return mobile;
            }

            public String getName() {
                return name;
            }

            public String getNickName() {
                return nickName;
            }

            public String getEmail() {
                return email;
            }

            public String getSex() {
                return sex;
            }

            public int getAge() {
                return age;
            }

            public String getPortrait() {
                return portrait;
            }

            public String getWallet() {

                // The pattern prints at least one integer digit and exactly two decimals with no
                // grouping. It uses DecimalFormat's default HALF_EVEN rounding and the default
                // locale's decimal separator. For example, 3.5 gives "3.50", 0 gives "0.00", 0.125
                // gives "0.12" and 1234567.8 gives "1234567.80".
                DecimalFormat df = new DecimalFormat("#####0.00");
                return df.format(wallet);
            }

            /**
             * Raw balance for arithmetic; getWallet gives the formatted text.
             */
            public double getWalletDoble() {
                return wallet;
            }

            public double getCarDeposit() {
                return carDeposit;
            }

            public double getIllegalDeposit() {
                return illegalDeposit;
            }

            public String getCarDepositStr() {
                // Same pattern and rounding as getWallet, applied to carDeposit;
                // getIllegalDepositStr does the same for illegalDeposit.
                DecimalFormat df = new DecimalFormat("#####0.00");
                return df.format(carDeposit);
            }

            public String getIllegalDepositStr() {
                DecimalFormat df = new DecimalFormat("#####0.00");
                return df.format(illegalDeposit);
            }

            public int getCouponCount() {
                return couponCount;
            }

            public int getIllegalCount() {
                return illegalCount;
            }

            public int getMessageCount() {
                return messageCount;
            }

            public int getUsableTicketCount() {
                return usableTicketCount;
            }

            public Double getInvoiceAmount() {
                return invoiceAmount;
            }

            public Integer getJob() {
                return job;
            }

            public Integer getBusiness() {
                return business;
            }

            public int getStatus() {
                return status;
            }

            public String getFrozenEndDate() {
                // A null or empty date or reason comes back as "---", so neither getter returns an
                // empty string.
                return !TextUtils.isEmpty(frozenEndDate) ? frozenEndDate : "---";
            }

            public String getFrozenReason() {
                return !TextUtils.isEmpty(frozenReason) ? frozenReason : "---";
            }

            public AuthLicense getAuthLicense() {
                // Null when no licence record is set.
                return authLicense;
            }

            public static class AuthLicense implements Serializable {

                private String idImage;
                private String licenseImage;
                /**
                 * status, licenseStatus and idStatus are boxed Integers and can be null, so
                 * compare them with equals or check for null before unboxing.
                 */
                private Integer status;
                private Integer licenseStatus;
                private String remark;
                private Integer idStatus;
                private String idAuthError;
                private String licenseAuthError;

                public String getIdImage() {
                    return idImage;
                }

                public String getLicenseImage() {
                    return licenseImage;
                }

                public Integer getStatus() {
                    return status;
                }

                public Integer getLicenseStatus() {
                    return licenseStatus;
                }

                public Integer getIdStatus() {
                    return idStatus;
                }

                public String getMessage() {
                    // Returns the remark field under the name getMessage.
                    return remark;
                }

                public String getIdAuthError() {
                    return idAuthError;
                }

                public String getLicenseAuthError() {
                    return licenseAuthError;
                }

            }
        }
    }

}
