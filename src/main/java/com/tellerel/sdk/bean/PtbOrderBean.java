/*
 * Holds an order id, amount and time as private strings, without accessors.
 */
package com.tellerel.sdk.bean;

/**
 * 平台币充值记录
 */
public class PtbOrderBean {
    private String oid;
    private String amount;
    private String time;
}
