/*
 * Mutable holder for one collected record. Six string fields describe the record itself, and a
 * nested FavoriteItem carries the details of the object it points to, such as a park's name,
 * coordinates, price, time range and amounts. Nothing here computes or checks values: callers fill
 * it through setters and read it back through getters. The nested object stays null until
 * setFavoriteObject is called, and primitive fields read 0 until they are set.
 */
package com.dalvovan.server.bean;

public class PDCollectItem {
    private String id;
    /**
     * Kept as a string, so this class never parses or orders times; any comparison is up to the
     * caller.
     */
    private String favoriteTime;
    private String objectId;
    private String objectType;
    private String favoriteType;
    private String clientId;
    /**
     * The only link to the nested details; it is null on a fresh instance, so readers must check
     * it before dereferencing.
     */
    private FavoriteItem favoriteObject;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFavoriteTime() {
        return favoriteTime;
    }

    public void setFavoriteTime(String favoriteTime) {
        this.favoriteTime = favoriteTime;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getFavoriteType() {
        return favoriteType;
    }

    public void setFavoriteType(String favoriteType) {
        this.favoriteType = favoriteType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public FavoriteItem getFavoriteObject() {
        return favoriteObject;
    }

    /**
     * Stores the reference as given, so later changes made through the caller's FavoriteItem are
     * visible through getFavoriteObject.
     */
    public void setFavoriteObject(FavoriteItem favoriteObject) {
        this.favoriteObject = favoriteObject;
    }

    /**
     * A static nested class, so it can be created on its own and is attached to a PDCollectItem
     * only through setFavoriteObject.
     */
    public static class FavoriteItem {
        private String id;
        private String parkId;
        private String endTime;
        /**
         * parkLat and parkLng are doubles that default to 0.0 when never set, so an unset
         * coordinate looks the same as a real zero.
         */
        private double parkLat;
        private String parkName;
        private String productType;
        private double parkLng;
        private String productCat;
        private String checkStatus;
        private String startTime;
        /**
         * Held as a string rather than a number, so any price arithmetic needs the caller to parse
         * it first.
         */
        private String unitPrice;
        private String parkRole;
        /**
         * Both amounts are primitive ints that read 0 when unset; in ParkItem.ProductListItem, by
         * contrast, productAmount is a String.
         */
        private int productAmount;
        private int remainAmount;
        private String userId;
        private String parkAddress;
        /**
         * A primitive int, so an absent value reads as 0 rather than null.
         */
        private int monthNum;

        public int getProductAmount() {
            return productAmount;
        }

        public void setProductAmount(int productAmount) {
            this.productAmount = productAmount;
        }

        public int getRemainAmount() {
            return remainAmount;
        }

        public void setRemainAmount(int remainAmount) {
            this.remainAmount = remainAmount;
        }

        public String getParkId() {
            return parkId;
        }

        public void setParkId(String parkId) {
            this.parkId = parkId;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
        }

        public double getParkLat() {
            return parkLat;
        }

        public void setParkLat(double parkLat) {
            this.parkLat = parkLat;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        public double getParkLng() {
            return parkLng;
        }

        public void setParkLng(double parkLng) {
            this.parkLng = parkLng;
        }

        public String getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(String checkStatus) {
            this.checkStatus = checkStatus;
        }

        public String getParkName() {
            return parkName;
        }

        public void setParkName(String parkName) {
            this.parkName = parkName;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public int getMonthNum() {
            return monthNum;
        }

        public void setMonthNum(int monthNum) {
            this.monthNum = monthNum;
        }


        public String getParkAddress() {
            return parkAddress;
        }

        public void setParkAddress(String parkAddress) {
            this.parkAddress = parkAddress;
        }

        public String getProductCat() {
            return productCat;
        }

        public void setProductCat(String productCat) {
            this.productCat = productCat;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getParkRole() {
            return parkRole;
        }

        public void setParkRole(String parkRole) {
            this.parkRole = parkRole;
        }
    }
}
