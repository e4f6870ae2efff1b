/*
 * Carries one park's listing data across Android component boundaries by implementing Parcelable.
 * writeToParcel flattens every field, including the nested product list, into a Parcel in a fixed
 * sequence, and the Parcel constructor, reached through CREATOR.createFromParcel, reads them back
 * in that same sequence. ProductListItem follows the same pattern for each product entry and
 * travels through writeTypedList and readTypedList with its own CREATOR. Apart from this, the
 * class is a set of getters and setters with no validation, and most values, including prices,
 * times and yes/no style fields, are kept as strings.
 */
package com.dalvovan.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParkItem implements Parcelable {
    /**
     * No-argument constructor for building an instance through setters. Every string starts null,
     * lat and lng start at 0.0, and productList starts as the empty ArrayList from its
     * initializer.
     */
    public ParkItem() {
    }
    /**
     * The fields named is..., namely isetc, isopen, ispromotion and ismonthlyproduct, are plain
     * strings that the class stores and parcels without interpreting.
     */
    private String isetc;
    private String commentAmount;
    private String openfrom;
    private String opento;
    /**
     * Held as a string; nothing in this class computes it from lat and lng.
     */
    private String distance;
    private double lat;
    private String roadCross;
    private String id;
    private String name;
    private String categoryId;
    /**
     * Initialised here so the Parcel constructor can pass this same list to readTypedList, which
     * fills an existing list rather than creating one. Field initializers run before the
     * constructor body, so the list is non-null by the time that call is reached.
     */
    private List<ProductListItem> productList = new ArrayList<>();
    private double lng;
    private String description;
    private String parkPublicFree;
    private String lastUpdTime;
    private String favoriteId;
    private String ismonthlyproduct;
    private String isopen;
    private String ispromotion;
    private String commentValue;
    private String promotion;
    private String chargeDesc;
    private String address;
    private String chargeUnit;
    /**
     * A separate field from chargeDaily below. Each has its own accessors and its own slot in the
     * parcel, so setting one leaves the other unchanged.
     */
    private String charge_daily;
    /**
     * Read by both getChargeUnitprice and getCharge_unitprice, but written only by
     * setChargeUnitprice and the Parcel constructor.
     */
    private String chargeUnitprice;
    private String chargeDaily;
    /**
     * A string here, whereas ProductListItem.monthNum is an int, so the two travel with
     * writeString and writeInt respectively.
     */
    private String monthNum;
    private String chargeFirstprice;
    private String productType;
    private String moneyPerHour;
    private String picUrl;
    private String chargeFirst;
    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
    public String getMoneyPerHour() {
        return moneyPerHour;
    }

    public void setMoneyPerHour(String moneyPerHour) {
        this.moneyPerHour = moneyPerHour;
    }

    public String getChargeFirst() {
        return chargeFirst;
    }

    public void setChargeFirst(String chargeFirst) {
        this.chargeFirst = chargeFirst;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getChargeFirstprice() {
        return chargeFirstprice;
    }

    public void setChargeFirstprice(String chargeFirstprice) {
        this.chargeFirstprice = chargeFirstprice;
    }

    public String getOpenfrom() {
        return openfrom;
    }

    public void setOpenfrom(String openfrom) {
        this.openfrom = openfrom;
    }

    public String getOpento() {
        return opento;
    }

    public void setOpento(String opento) {
        this.opento = opento;
    }

    public String getIsetc() {
        return isetc;
    }

    public void setIsetc(String isetc) {
        this.isetc = isetc;
    }

    public String getCommentAmount() {
        return commentAmount;
    }

    public void setCommentAmount(String commentAmount) {
        this.commentAmount = commentAmount;
    }

    public String getCharge_daily() {
        return charge_daily;
    }

    public void setCharge_daily(String charge_daily) {
        this.charge_daily = charge_daily;
    }

    public String getMonthNum() {
        return monthNum;
    }

    public void setMonthNum(String monthNum) {
        this.monthNum = monthNum;
    }

    public String getChargeDaily() {
        return chargeDaily;
    }

    public void setChargeDaily(String chargeDaily) {
        this.chargeDaily = chargeDaily;
    }

    public String getCommentValue() {
        return commentValue;
    }

    public void setCommentValue(String commentValue) {
        this.commentValue = commentValue;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public String getIsmonthlyproduct() {
        return ismonthlyproduct;
    }

    public void setIsmonthlyproduct(String ismonthlyproduct) {
        this.ismonthlyproduct = ismonthlyproduct;
    }

    public String getIspromotion() {
        return ispromotion;
    }

    public void setIspromotion(String ispromotion) {
        this.ispromotion = ispromotion;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getChargeUnitprice() {
        return chargeUnitprice;
    }

    public void setChargeUnitprice(String chargeUnitprice) {
        this.chargeUnitprice = chargeUnitprice;
    }

    public String getChargeUnit() {
        return chargeUnit;
    }

    public void setChargeUnit(String chargeUnit) {
        this.chargeUnit = chargeUnit;
    }

    /**
     * Alias getter for the same chargeUnitprice field as getChargeUnitprice. It has no setter of
     * its own, so both names always report the same value.
     */
    public String getCharge_unitprice() {
        return chargeUnitprice;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Restores state from a Parcel produced by writeToParcel. A Parcel carries no field names, so
     * each read must line up one for one with the matching write. Swapping, adding or removing a
     * line here without the same change in writeToParcel shifts every later value into the wrong
     * field. For example, the first two reads are the doubles lat and lng, and the first string
     * read lands in parkTotal.
     */
    public ParkItem(Parcel source) {
        this.lat = source.readDouble();
        this.lng = source.readDouble();
        // parkTotal is read third even though its field is declared last; the position in the
        // parcel follows writeToParcel, not declaration order.
        this.parkTotal = source.readString();
        this.parkPublicFree = source.readString();
        this.description = source.readString();
        this.address = source.readString();
        this.chargeDesc = source.readString();
        this.categoryId = source.readString();
        this.name = source.readString();
        this.roadCross = source.readString();
        this.id = source.readString();
        this.lastUpdTime = source.readString();
        this.distance = source.readString();
        this.favoriteId = source.readString();
        this.isetc = source.readString();
        this.ismonthlyproduct = source.readString();
        this.ispromotion = source.readString();
        this.isopen = source.readString();
        this.picUrl = source.readString();
        this.promotion = source.readString();
        this.chargeUnit = source.readString();
        this.charge_daily = source.readString();
        this.commentValue = source.readString();
        this.commentAmount = source.readString();
        this.chargeUnitprice = source.readString();
        this.chargeDaily = source.readString();
        this.openfrom = source.readString();
        this.opento = source.readString();
        this.monthNum = source.readString();
        this.chargeFirstprice = source.readString();
        productType = source.readString();
        // Consumes what writeTypedList produced: a count followed by the entries, each rebuilt by
        // ProductListItem.CREATOR and placed into the existing productList. It sits between
        // productType and chargeFirst to mirror the write side exactly.
        source.readTypedList(productList,ProductListItem.CREATOR);
        chargeFirst = source.readString();
        moneyPerHour = source.readString();

    }

    public List<ProductListItem> getProductList() {
        return productList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up here and
     * are included the next time the item is parceled.
     */
    public void setProductList(List<ProductListItem> productList) {
        this.productList = productList;
    }

    public String getLastUpdTime() {
        return lastUpdTime;
    }

    public void setLastUpdTime(String lastUpdTime) {
        this.lastUpdTime = lastUpdTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getRoadCross() {
        return roadCross;
    }

    public void setRoadCross(String roadCross) {
        this.roadCross = roadCross;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getChargeDesc() {
        return chargeDesc;
    }

    public void setChargeDesc(String chargeDesc) {
        this.chargeDesc = chargeDesc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParkPublicFree() {
        return parkPublicFree;
    }

    public void setParkPublicFree(String parkPublicFree) {
        this.parkPublicFree = parkPublicFree;
    }

    public String getParkTotal() {
        return parkTotal;
    }

    public void setParkTotal(String parkTotal) {
        this.parkTotal = parkTotal;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Declared after its accessors, which Java permits. Having no initializer, it is null until it
     * is set or read from a parcel.
     */
    private String parkTotal;

    /**
     * Parcelable entry for one product in productList. It is static, so it can be created and
     * unparceled without a ParkItem instance. It writes its own fields in its own fixed order,
     * independent of the outer class.
     */
    public static class ProductListItem implements Parcelable{

        private String startDate;
        private String userId;
        private String productParentId;
        private String unitPrice;
        private String productName;
        private String productCat;
        private String checkStatus;
        private String expireDate;
        private String attr3;
        private String attr4;
        private String id;
        private String endTime;
        /**
         * Unlike the ints monthNum and remainAmount below, productAmount is a string, so it is
         * parceled with writeString.
         */
        private String productAmount;
        private String productType;
        private String parkRole;
        private String attr5;
        /**
         * monthNum and remainAmount are the only int fields in this class. They are written with
         * writeInt between attr5 and startTime, and every other field is a string.
         */
        private int monthNum;
        private int remainAmount;
        private String startTime;
        private String parkId;
        private String favoriteId;

        public String getFavoriteId() {
            return favoriteId;
        }

        public void setFavoriteId(String favoriteId) {
            this.favoriteId = favoriteId;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
        }

        public String getProductParentId() {
            return productParentId;
        }

        public void setProductParentId(String productParentId) {
            this.productParentId = productParentId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductCat() {
            return productCat;
        }

        public void setProductCat(String productCat) {
            this.productCat = productCat;
        }

        public String getAttr3() {
            return attr3;
        }

        public void setAttr3(String attr3) {
            this.attr3 = attr3;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(String expireDate) {
            this.expireDate = expireDate;
        }

        public String getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(String checkStatus) {
            this.checkStatus = checkStatus;
        }

        public String getAttr4() {
            return attr4;
        }

        public void setAttr4(String attr4) {
            this.attr4 = attr4;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getProductAmount() {
            return productAmount;
        }

        public void setProductAmount(String productAmount) {
            this.productAmount = productAmount;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getParkRole() {
            return parkRole;
        }

        public void setParkRole(String parkRole) {
            this.parkRole = parkRole;
        }

        public int getMonthNum() {
            return monthNum;
        }

        public void setMonthNum(int monthNum) {
            this.monthNum = monthNum;
        }

        public String getAttr5() {
            return attr5;
        }

        public void setAttr5(String attr5) {
            this.attr5 = attr5;
        }

        public int getRemainAmount() {
            return remainAmount;
        }

        public void setRemainAmount(int remainAmount) {
            this.remainAmount = remainAmount;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getParkId() {
            return parkId;
        }

        public void setParkId(String parkId) {
            this.parkId = parkId;
        }

        /**
         * The outer Parcel constructor passes this creator to readTypedList to rebuild each entry.
         * Android's Parcelable contract looks for a public static field with this exact name.
         */
        public static final Parcelable.Creator<ProductListItem> CREATOR = new Parcelable.Creator<ProductListItem>() {


            @Override
            public ProductListItem createFromParcel(Parcel source) {
                return new ProductListItem(source);
            }

            // Returns a correctly typed array of the requested size with every slot null, for when
            // the framework unparcels arrays of this type.
            @Override
            public ProductListItem[] newArray(int size) {
                return new ProductListItem[size];
            }
        };

        /**
         * Reads fields in exactly the order writeToParcel writes them: sixteen strings from
         * startDate to attr5, then the two ints, then startTime, parkId and favoriteId. Changing
         * the order or a type on only one side would misalign every value after that point.
         */
        public ProductListItem(Parcel source) {
            startDate    =    source.readString();
            userId             =source.readString();
            productParentId    =source.readString();
            unitPrice          =source.readString();
            productName         =source.readString();
            productCat          =source.readString();
            checkStatus         =source.readString();
            expireDate          =source.readString();
            attr3               =source.readString();
            attr4               =source.readString();
            id                  =source.readString();
            endTime             =source.readString();
            productAmount       =source.readString();
            productType         =source.readString();
            parkRole           =source.readString();
            attr5               =source.readString();
            monthNum            =source.readInt();
            remainAmount        =source.readInt();
            startTime           =source.readString();
            parkId               =source.readString();
            favoriteId          = source.readString();
        }

        /**
         * Returns 0 because nothing written is a file descriptor, so the CONTENTS_FILE_DESCRIPTOR
         * bit is not set.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The flags argument is ignored, so the output depends only on the field values.
         * favoriteId is written last, which means a newly added field must be written after it and
         * also read after it in the constructor.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(startDate);
            parcel.writeString(userId);
            parcel.writeString(productParentId);
            parcel.writeString(unitPrice );
            parcel.writeString(productName);
            parcel.writeString(productCat);
            parcel.writeString(checkStatus);
            parcel.writeString(expireDate);
            parcel.writeString(attr3);
            parcel.writeString(attr4);
            parcel.writeString(id);
            parcel.writeString(endTime);
            parcel.writeString(productAmount);
            parcel.writeString(productType);
            parcel.writeString(parkRole);
            parcel.writeString(attr5);
            parcel.writeInt(monthNum);
            parcel.writeInt(remainAmount);
            parcel.writeString(startTime);
            parcel.writeString(parkId);
            parcel.writeString(favoriteId);
        }

    }

    /**
     * As in the nested class, nothing written here is a file descriptor, so no content flags are
     * reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flattens the park in the fixed sequence the Parcel constructor expects: two doubles,
     * twenty-nine strings from parkTotal to productType, the typed product list, then chargeFirst
     * and moneyPerHour. Parcel.writeString accepts null, so unset strings come back as null rather
     * than failing.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
        parcel.writeString(parkTotal);
        parcel.writeString(parkPublicFree);
        parcel.writeString(description);
        parcel.writeString(address);
        parcel.writeString(chargeDesc);
        parcel.writeString(categoryId);
        parcel.writeString(name);
        parcel.writeString(roadCross);
        parcel.writeString(id);
        parcel.writeString(lastUpdTime);
        parcel.writeString(distance);
        parcel.writeString(favoriteId);
        parcel.writeString(isetc);
        parcel.writeString(ismonthlyproduct);
        parcel.writeString(ispromotion);
        parcel.writeString(isopen);
        parcel.writeString(picUrl);
        parcel.writeString(promotion);
        parcel.writeString(chargeUnit);
        parcel.writeString(charge_daily);
        parcel.writeString(commentValue);
        parcel.writeString(commentAmount);
        parcel.writeString(chargeUnitprice);
        parcel.writeString(chargeDaily);
        parcel.writeString(openfrom);
        parcel.writeString(opento);
        parcel.writeString(monthNum);
        parcel.writeString(chargeFirstprice);
        parcel.writeString(productType);
        // Writes the entry count and then each entry through ProductListItem.writeToParcel, which
        // is the layout readTypedList expects in the constructor.
        parcel.writeTypedList(productList);
        // chargeFirst and moneyPerHour follow the list, so the constructor can read them only
        // after readTypedList has consumed every entry.
        parcel.writeString(chargeFirst);
        parcel.writeString(moneyPerHour);

    }
    /**
     * Used whenever a ParkItem is read back from a Parcel; createFromParcel simply delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<ParkItem> CREATOR = new Parcelable.Creator<ParkItem>(){


        @Override
        public ParkItem createFromParcel(Parcel source) {
            return new ParkItem(source);
        }

        // Returns a typed ParkItem array of the requested size with every slot null, as the
        // Parcelable.Creator contract expects.
        @Override
        public ParkItem[] newArray(int size) {
            return new ParkItem[size];
        }
    };
}
