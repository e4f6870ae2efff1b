/*
 * Holds a public count, starting at 0, and a raw List; nothing keeps the two in step.
 */
package com.dalvovan.server.bean;

import java.util.List;

public class DataList {
    public int count=0;
    public List list;
}
