/*
 * Describes one purchased product on two levels: the order's own plate, name and attr3, and its
 * parks, each a ProductList. Apart from the park coordinates, every value is a string, so callers
 * must convert counts and prices themselves.
 */
package com.dalvovan.server.bean;

import java.util.List;

/**
 * A bought monthly (SP) or off-peak (MP) product ("productOrderList" of getMyParkProduct).
 * productList holds its parks, main park first; attr3 is SP or MP.
 */
public class MyParkProductItem {
    private ProductList product;
    private String orderPlate;
    private String productName;
    private String attr3;
    /**
     * Unlike LoginInfo's plate list, this is not created on demand, so it is null when the reply
     * has no productList.
     */
    private List<ProductList> productList;

    public ProductList getProduct() {
        return product;
    }

    public String getOrderPlate() {
        return orderPlate;
    }

    public String getProductName() {
        return productName;
    }

    public String getAttr3() {
        return attr3;
    }

    public List<ProductList> getProductList() {
        return productList;
    }

    /**
     * One park of the product. attr1 is the free count as an integer string, parkRole M (main) or
     * S (guest), unitPrice a price with a ".".
     */
    public static class ProductList {
        private String parkName;
        private String parkAddress;
        private String startTime;
        private String endTime;
        /**
         * Kept as a string; turning it into a number, e.g. "3" into 3, is left to the caller.
         */
        private String attr1;
        private String attr3;
        private String productCat;
        private String monthNum;
        private String unitPrice;
        /**
         * Primitive doubles: a missing coordinate reads 0.0, not null, so a missing position
         * cannot be told apart from (0, 0).
         */
        private double parkLat;
        private double parkLng;
        private String parkingFree;
        private String parkRole;

        public String getParkName() {
            return parkName;
        }

        public String getParkAddress() {
            return parkAddress;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getAttr1() {
            return attr1;
        }

        public String getAttr3() {
            return attr3;
        }

        public String getProductCat() {
            return productCat;
        }

        public String getMonthNum() {
            return monthNum;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public double getParkLat() {
            return parkLat;
        }

        public double getParkLng() {
            return parkLng;
        }

        public String getParkingFree() {
            return parkingFree;
        }

        public String getParkRole() {
            return parkRole;
        }
    }
}
