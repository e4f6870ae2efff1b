/*
 * Same shape as DataList: a public count, which Java sets to 0 by default, and a raw List, with
 * nothing linking the two.
 */
package com.dalvovan.server.bean;

import java.util.List;

public class ListBean {
   public int count;
   public List list;
}
