package com.dalvovan.server.bean;

/**
 * A product ("productList" of getMyProductInfo); nothing reads it.
 */
public class MyProductInfo {
}
