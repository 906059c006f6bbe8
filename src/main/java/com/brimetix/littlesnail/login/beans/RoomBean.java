package com.brimetix.littlesnail.login.beans;

/**
 * A room of the account: the default room stored as JSON under "def_room", and each row of
 * /user/room.
 */
public class RoomBean {
    public String uid;
    public String project_name;
    public String building_name;
    public String room_name;

    public String getUid() {
        return uid;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public String getRoom_name() {
        return room_name;
    }
}
