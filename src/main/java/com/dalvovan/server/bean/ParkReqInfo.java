/*
 * Represents one parking request and, once a park has answered, the park's details, all read-only
 * through getters. The object travels between screens by Parcel. The constructor and writeToParcel
 * mirror each other field by field: two doubles first, then sixteen strings, and CREATOR rebuilds
 * the object on arrival. Everything except chargeOrder survives that trip.
 */
package com.dalvovan.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking request ("parkReq", "parkReqList"): type N (a space now), SP or MP; status WD
 * (waiting) or AS (a park answered, with its name, address, position and price). Passed between
 * screens as a Parcelable; chargeOrder (the booking made by acceptPark) stays out of the Parcel.
 */
public class ParkReqInfo implements Parcelable {
    private String id;
    private String type;
    private String status;
    /**
     * Plain doubles, so an absent position reads 0.0 rather than null.
     */
    private double lat;
    private double lng;
    private String textDesc;
    private String platenumber;
    private String timeperiodFrom;
    private String timeperiodTo;
    /**
     * Kept as a string, like the other amounts and durations here; callers parse it when they need
     * a number.
     */
    private String diposit;
    private String updateDuration;
    private String parkId;
    private String parkName;
    private String parkAddress;
    private String parkOperatorPhone;
    private String parkDistance;
    private String chargeUnit;
    private String chargeUnitPrice;
    /**
     * Not written to the Parcel, so on a screen that received this object through an Intent,
     * getChargeOrder returns null. Read it from the instance that was parsed.
     */
    private BookParkInfo chargeOrder;

    /**
     * Leaves every field null or 0 until it is filled in.
     */
    public ParkReqInfo() {
    }

    /**
     * The order is lat, lng, then the strings from id to chargeUnitPrice. This differs from the
     * field declaration order, so compare against writeToParcel, not the fields, when adding a
     * value.
     */
    public ParkReqInfo(Parcel source) {
        lat = source.readDouble();
        lng = source.readDouble();
        id = source.readString();
        type = source.readString();
        status = source.readString();
        textDesc = source.readString();
        platenumber = source.readString();
        timeperiodFrom = source.readString();
        timeperiodTo = source.readString();
        diposit = source.readString();
        updateDuration = source.readString();
        parkId = source.readString();
        parkName = source.readString();
        parkAddress = source.readString();
        parkOperatorPhone = source.readString();
        parkDistance = source.readString();
        chargeUnit = source.readString();
        chargeUnitPrice = source.readString();
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getTextDesc() {
        return textDesc;
    }

    public String getPlatenumber() {
        return platenumber;
    }

    public String getTimeperiodFrom() {
        return timeperiodFrom;
    }

    public String getTimeperiodTo() {
        return timeperiodTo;
    }

    public String getDiposit() {
        return diposit;
    }

    public String getUpdateDuration() {
        return updateDuration;
    }

    public String getParkId() {
        return parkId;
    }

    public String getParkName() {
        return parkName;
    }

    public String getParkAddress() {
        return parkAddress;
    }

    public String getParkOperatorPhone() {
        return parkOperatorPhone;
    }

    public String getParkDistance() {
        return parkDistance;
    }

    public String getChargeUnit() {
        return chargeUnit;
    }

    public String getChargeUnitPrice() {
        return chargeUnitPrice;
    }

    public BookParkInfo getChargeOrder() {
        return chargeOrder;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    /**
     * Must write exactly what the Parcel constructor reads, in the same order; a new field has to
     * go at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
        parcel.writeString(id);
        parcel.writeString(type);
        parcel.writeString(status);
        parcel.writeString(textDesc);
        parcel.writeString(platenumber);
        parcel.writeString(timeperiodFrom);
        parcel.writeString(timeperiodTo);
        parcel.writeString(diposit);
        parcel.writeString(updateDuration);
        parcel.writeString(parkId);
        parcel.writeString(parkName);
        parcel.writeString(parkAddress);
        parcel.writeString(parkOperatorPhone);
        parcel.writeString(parkDistance);
        parcel.writeString(chargeUnit);
        parcel.writeString(chargeUnitPrice);
    }

    /**
     * Must stay public, static and named CREATOR for Android to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<ParkReqInfo> CREATOR = new Parcelable.Creator<ParkReqInfo>() {
        @Override
        public ParkReqInfo createFromParcel(Parcel source) {
            return new ParkReqInfo(source);
        }

        @Override
        public ParkReqInfo[] newArray(int size) {
            return new ParkReqInfo[size];
        }
    };
}
