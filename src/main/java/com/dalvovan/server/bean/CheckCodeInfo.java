package com.dalvovan.server.bean;

/**
 * The SMS check code sent ("sms" of getcheckcode/getCheckCodeforget); callers only keep it.
 */
public class CheckCodeInfo {
}
