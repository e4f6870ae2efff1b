/*
 * Holds the user record and its bound plates. Only phone and the plate list can be changed after
 * parsing, and the plate list is created empty on first access.
 */
package com.dalvovan.server.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user ("user" of the login reply). id is the clientId of every later request.
 */
public class LoginInfo {
    private String id;
    private String logName;
    private String logPassword;
    private String phone;
    private String uuid;
    private List<UserPlateListItem> userPlateList;

    public String getId() {
        return id;
    }

    public String getLogName() {
        return logName;
    }

    public String getLogPassword() {
        return logPassword;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Never null: callers add to and size the list without a check.
     */
    public List<UserPlateListItem> getUserPlateList() {
        if (userPlateList == null)
            userPlateList = new ArrayList<>();
        return userPlateList;
    }

    /**
     * Passing null is allowed: the next getUserPlateList call replaces it with a fresh empty list.
     */
    public void setUserPlateList(List<UserPlateListItem> userPlateList) {
        this.userPlateList = userPlateList;
    }

    /**
     * One bound plate. id and platenumber have setters, so an entry can be built in code, while
     * vehicleMode comes only from the reply.
     */
    public static class UserPlateListItem {
        private String id;
        private String platenumber;
        private String vehicleMode;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPlatenumber() {
            return platenumber;
        }

        public void setPlatenumber(String platenumber) {
            this.platenumber = platenumber;
        }

        public String getVehicleMode() {
            return vehicleMode;
        }
    }
}
