/*
 * Carries a single id, read through getMstId and set from outside the object through setMstId.
 */
package com.dalvovan.server.bean;

/**
 * The plate added or bound ("userPlate" of addPlate/bindPlate); mstId is copied from the reply's top level.
 */
public class AddPlatenoResult {
    private String mstId;

    public String getMstId() {
        return mstId;
    }

    public void setMstId(String mstId) {
        this.mstId = mstId;
    }
}
