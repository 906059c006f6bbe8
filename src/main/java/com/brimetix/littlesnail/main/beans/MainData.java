/*
 * Describes the shape of the fresh_data result, field for field in the snake_case key names, so
 * the JSON library can fill and write it. MainDataCache writes the whole object to JSON and copies
 * the nested Room into separate preference values. When def_room is null or its uid is empty,
 * MainDataCache treats the account as having no room and writes blanks and zeros instead.
 */
package com.brimetix.littlesnail.main.beans;

import com.alibaba.fastjson.JSONObject;

/**
 * The /api/fresh_data result: the account's home data, cached as JSON under "key_normal_blue".
 */
public class MainData {

    // null when no room is bound
    private Room def_room;
    // ids of every door device of the account
    private String[] all;
    // push tags
    private String[] project_uid;
    // 0 none, 1 secure, >1 locked
    private int lock;
    // number of faces set
    private int set_face;
    /**
     * MainDataCache also saves this flag on its own under "show_eyelock".
     */
    private boolean show_eyelock;
    /**
     * Holds updated_at and the list of LocalPhoneItem entries for the contacts.
     */
    private LocalPhone local_phone;

    public Room getDef_room() {
        return def_room;
    }

    public void setDef_room(Room def_room) {
        this.def_room = def_room;
    }

    /**
     * Returns the stored array itself, not a copy, so a change made by the caller changes this
     * bean; it is null when the result had no "all" key.
     */
    public String[] getAll() {
        return all;
    }

    public void setAll(String[] all) {
        this.all = all;
    }

    /**
     * Same as getAll: the array is returned as stored, and null when absent.
     */
    public String[] getProject_uid() {
        return project_uid;
    }

    public void setProject_uid(String[] project_uid) {
        this.project_uid = project_uid;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public int getSet_face() {
        return set_face;
    }

    public void setSet_face(int set_face) {
        this.set_face = set_face;
    }

    public boolean isShow_eyelock() {
        return show_eyelock;
    }

    public void setShow_eyelock(boolean show_eyelock) {
        this.show_eyelock = show_eyelock;
    }

    public LocalPhone getLocal_phone() {
        return local_phone;
    }

    public void setLocal_phone(LocalPhone local_phone) {
        this.local_phone = local_phone;
    }

    /**
     * The default room; saved as a whole under "def_room" and field by field under "def_room_*".
     */
    public static class Room {

        // room uid
        private String uid;
        /**
         * MainDataCache joins project, building and room names with nothing between them into
         * "def_room_name", with null parts as empty text. For example "A", "B", "101" gives
         * "AB101".
         */
        private String project_name;
        private String building_name;
        private String room_name;
        // "N" = calls not muted
        private String dnd;
        // "Y" = may authorise others
        private String accredit;
        // "1" = may edit the transfer number
        private String ur_id;
        // call transfer number
        private String transfer_phone;
        // 2 = face access offered
        private int face_mode;
        // face access end, seconds
        private long face_expire_time;
        /**
         * Saved as text under "def_room_face_video_url", or "" when null.
         */
        private String face_video_url;
        // face price options (FaceConfig JSON)
        private JSONObject face_config;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getProject_name() {
            return project_name;
        }

        public void setProject_name(String project_name) {
            this.project_name = project_name;
        }

        public String getBuilding_name() {
            return building_name;
        }

        public void setBuilding_name(String building_name) {
            this.building_name = building_name;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        public String getDnd() {
            return dnd;
        }

        public void setDnd(String dnd) {
            this.dnd = dnd;
        }

        public String getAccredit() {
            return accredit;
        }

        public void setAccredit(String accredit) {
            this.accredit = accredit;
        }

        public String getUr_id() {
            return ur_id;
        }

        public void setUr_id(String ur_id) {
            this.ur_id = ur_id;
        }

        public String getTransfer_phone() {
            return transfer_phone;
        }

        public void setTransfer_phone(String transfer_phone) {
            this.transfer_phone = transfer_phone;
        }

        /**
         * Left at the int default 0 in the blank Room that MainDataCache uses when no room is
         * bound.
         */
        public int getFace_mode() {
            return face_mode;
        }

        public void setFace_mode(int face_mode) {
            this.face_mode = face_mode;
        }

        /**
         * Written as a long under "def_room_face_expire_time", so readers must cast to long; it is
         * 0 with no room.
         */
        public long getFace_expire_time() {
            return face_expire_time;
        }

        public void setFace_expire_time(long face_expire_time) {
            this.face_expire_time = face_expire_time;
        }

        public String getFace_video_url() {
            return face_video_url;
        }

        public void setFace_video_url(String face_video_url) {
            this.face_video_url = face_video_url;
        }

        /**
         * MainDataCache stores this object's JSON string under "def_room_face_config", or "" when
         * it is null.
         */
        public JSONObject getFace_config() {
            return face_config;
        }

        public void setFace_config(JSONObject face_config) {
            this.face_config = face_config;
        }
    }

}
