/*
 * Holds one record read-only and moves it between screens. writeToParcel and the Parcel
 * constructor write and read the same eight values, and CREATOR is the entry point Android uses to
 * rebuild the object on the receiving side.
 */
package com.dalvovan.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking record ("chargeCostList" of getParkHistory), passed to the record screen as a
 * Parcelable. inTime/outTime are "yyyy-MM-dd HH:mm:ss"; costType SP, MP, V or D; actPayValue has a ".";
 * lat/lng is the park (BD-09), the navigation target.
 */
public class ParkHistoryItem implements Parcelable {
    private String parkId;
    private String parkName;
    private String inTime;
    private String outTime;
    private String costType;
    private String actPayValue;
    private double lat;
    private double lng;

    /**
     * Leaves every field null or 0 until it is filled in.
     */
    public ParkHistoryItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: six strings, then lat and lng. Changing one
     * side without the other shifts every later value.
     */
    public ParkHistoryItem(Parcel source) {
        parkId = source.readString();
        parkName = source.readString();
        inTime = source.readString();
        outTime = source.readString();
        costType = source.readString();
        actPayValue = source.readString();
        lat = source.readDouble();
        lng = source.readDouble();
    }

    public String getParkId() {
        return parkId;
    }

    public String getParkName() {
        return parkName;
    }

    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public String getCostType() {
        return costType;
    }

    public String getActPayValue() {
        return actPayValue;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * 0: the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(parkId);
        parcel.writeString(parkName);
        parcel.writeString(inTime);
        parcel.writeString(outTime);
        parcel.writeString(costType);
        parcel.writeString(actPayValue);
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
    }

    /**
     * Must stay public, static and named CREATOR, or rebuilding the object from an Intent extra
     * fails at run time.
     */
    public static final Parcelable.Creator<ParkHistoryItem> CREATOR = new Parcelable.Creator<ParkHistoryItem>() {
        @Override
        public ParkHistoryItem createFromParcel(Parcel source) {
            return new ParkHistoryItem(source);
        }

        @Override
        public ParkHistoryItem[] newArray(int size) {
            return new ParkHistoryItem[size];
        }
    };
}
