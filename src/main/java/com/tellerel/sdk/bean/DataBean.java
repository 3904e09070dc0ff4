/*
 * User profile with getters only. Every field starts as an empty string and the class has no
 * setters, so values come in only by reflection. A field left unset reads as "" rather than null.
 */
package com.tellerel.sdk.bean;

/**
 * 用户信息
 */
public class DataBean {
    private String coin = "";
    private String pet_name = "";
    private String user_name = "";
    // 试玩账号 "1"
    private String shiwan = "";
    private String idcard_verify = "";
    private String email_verify = "";
    private String mobile_verify = "";
    private String name = "";
    private String idcard = "";
    private String mobile = "";

    public String getCoin() {
        return coin;
    }

    public String getPet_name() {
        return pet_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getShiwan() {
        return shiwan;
    }

    public String getIdcard_verify() {
        return idcard_verify;
    }

    public String getEmail_verify() {
        return email_verify;
    }

    public String getMobile_verify() {
        return mobile_verify;
    }

    public String getName() {
        return name;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getMobile() {
        return mobile;
    }
}
