package com.dalvovan.server.bean;

/**
 * A child product of an off-peak product ("productList" of getCuofengDetail); nothing reads it.
 */
public class CuofengDetail {
}
