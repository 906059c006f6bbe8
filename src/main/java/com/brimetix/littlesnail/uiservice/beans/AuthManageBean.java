/*
 * Holds the authorisation list response: a per-room quota, an expiry limit, and the authorised
 * people. Each person has identity details, validity fields and a face photo record. The outer
 * class is not Serializable, but the nested ListBean and FaceBean are, so one person with their
 * face can go into an Intent extra while the whole response cannot. Timestamps and flags are
 * strings, so callers must parse them before comparing them or doing arithmetic.
 */
package com.brimetix.littlesnail.uiservice.beans;

import java.io.Serializable;
import java.util.List;

/**
 * /oauthroom/lists result: the quota of the default room and the people authorised for it.
 */
public class AuthManageBean {
    // how many people may be authorised
    private int accredit_number;
    // latest expiry an authorisation may have, epoch seconds
    private String accredit_expired;
    /**
     * Null until set. Its size against accredit_number gives the room left in the quota: 5 allowed
     * and 3 listed leaves 2.
     */
    private List<ListBean> list;

    /**
     * Defaults to 0 until set.
     */
    public int getAccredit_number() {
        return accredit_number;
    }

    public void setAccredit_number(int accredit_number) {
        this.accredit_number = accredit_number;
    }

    /**
     * The value is seconds as text, so multiply it by 1000 for a Java Date: "1700000000" becomes
     * 1700000000000 ms.
     */
    public String getAccredit_expired() {
        return accredit_expired;
    }

    public void setAccredit_expired(String accredit_expired) {
        this.accredit_expired = accredit_expired;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One authorisation; travels to the edit screen as the "bean" extra.
     */
    public static class ListBean implements Serializable {
        /**
         * The id of this authorisation record, separate from the face record's own uid.
         */
        private String uid;
        private String user_name;
        private String user_phone;
        private String user_id_card;
        private String country_code;
        // "2" tenant, "3" family member
        private String ur_identity;
        // epoch seconds
        private String updated_at;
        // epoch seconds
        private String ur_expired;
        // "N" = still valid
        private String is_expired;
        /**
         * FaceBean is Serializable too, so the face travels with this bean in the same extra. It
         * stays null until set.
         */
        private FaceBean face;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public void setUser_phone(String user_phone) {
            this.user_phone = user_phone;
        }

        public String getUser_id_card() {
            return user_id_card;
        }

        public void setUser_id_card(String user_id_card) {
            this.user_id_card = user_id_card;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        /**
         * Compared as a string against the codes in the field comment; any other value has no
         * meaning defined here.
         */
        public String getUr_identity() {
            return ur_identity;
        }

        public void setUr_identity(String ur_identity) {
            this.ur_identity = ur_identity;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public String getUr_expired() {
            return ur_expired;
        }

        public void setUr_expired(String ur_expired) {
            this.ur_expired = ur_expired;
        }

        /**
         * A string flag, so it must be tested with equals("N") rather than read as a boolean.
         */
        public String getIs_expired() {
            return is_expired;
        }

        public void setIs_expired(String is_expired) {
            this.is_expired = is_expired;
        }

        public FaceBean getFace() {
            return face;
        }

        public void setFace(FaceBean face) {
            this.face = face;
        }

        /**
         * The face photo of the authorised person (also the /oauthroom/updateFace result).
         */
        public static class FaceBean implements Serializable {
            private String uid;
            private String update_time;
            private String source;
            /**
             * Holds the image value as the server sends it; this class does no loading or
             * decoding.
             */
            private String face_image;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getUpdate_time() {
                return update_time;
            }

            public void setUpdate_time(String update_time) {
                this.update_time = update_time;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public String getFace_image() {
                return face_image;
            }

            public void setFace_image(String face_image) {
                this.face_image = face_image;
            }
        }
    }
}
