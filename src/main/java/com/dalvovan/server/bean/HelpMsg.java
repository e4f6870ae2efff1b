package com.dalvovan.server.bean;

/**
 * A help entry ("helpList" of getVersionMsg); nothing reads it.
 */
public class HelpMsg {
}
