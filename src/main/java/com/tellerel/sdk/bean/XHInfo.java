/*
 * Sub-account entry; SmallAccountAdapter shows its user name and completes login with its uid.
 */
package com.tellerel.sdk.bean;

/**
 * 小号
 */
public class XHInfo {
    private String uid;
    private String user_name;

    public String getUid() {
        return uid;
    }

    public String getUser_name() {
        return user_name;
    }
}
