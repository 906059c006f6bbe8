/*
 * Carries the city, project, building and room picked across the key-application screens, plus a
 * phone, as one Parcelable. Each of the four picks is written as a Serializable object and read
 * back in the same order, followed by the phone string. The phone has a getter but no setter here,
 * so it only arrives through the parcel constructor.
 */
package com.brimetix.littlesnail.uimine.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 申请钥匙时一路选中的城市、项目、楼栋和房间，在各个页面之间传递
 */
public class SelectedInfo implements Parcelable {

    private CityInfo city;
    private AeraInfo aera;
    private BuildingInfo building;
    private RoomsInfo rooms;
    private String phone;

    public SelectedInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel wrote them. Reordering either side alone
     * would cast the wrong object and fail.
     */
    protected SelectedInfo(Parcel in) {
        city = (CityInfo) in.readSerializable();
        aera = (AeraInfo) in.readSerializable();
        building = (BuildingInfo) in.readSerializable();
        rooms = (RoomsInfo) in.readSerializable();
        phone = in.readString();
    }

    public static final Creator<SelectedInfo> CREATOR = new Creator<SelectedInfo>() {
        @Override
        public SelectedInfo createFromParcel(Parcel in) {
            return new SelectedInfo(in);
        }

        @Override
        public SelectedInfo[] newArray(int size) {
            return new SelectedInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(city);
        dest.writeSerializable(aera);
        dest.writeSerializable(building);
        dest.writeSerializable(rooms);
        dest.writeString(phone);
    }

    public CityInfo getCity() {
        return city;
    }

    public void setCity(CityInfo city) {
        this.city = city;
    }

    public AeraInfo getAera() {
        return aera;
    }

    public void setAera(AeraInfo aera) {
        this.aera = aera;
    }

    public BuildingInfo getBuilding() {
        return building;
    }

    public void setBuilding(BuildingInfo building) {
        this.building = building;
    }

    public RoomsInfo getRooms() {
        return rooms;
    }

    public void setRooms(RoomsInfo rooms) {
        this.rooms = rooms;
    }

    public String getPhone() {
        return phone;
    }
}
