/*
 * Has getters only, so the id and park phone are whatever the parsed reply supplied, or null if
 * absent.
 */
package com.dalvovan.server.bean;

/**
 * A booking ("chargeOrder" of bookPark, and of acceptPark inside its parkReq).
 */
public class BookParkInfo {
    private String id;
    private String parkPhone;

    public String getId() {
        return id;
    }

    public String getParkPhone() {
        return parkPhone;
    }
}
