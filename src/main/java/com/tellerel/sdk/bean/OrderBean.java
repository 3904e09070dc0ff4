/*
 * Recharge order read by OrderRecordAdapter, which shows status "1" as paid and appends 元 to
 * amount.
 */
package com.tellerel.sdk.bean;

/**
 * 充值记录
 */
public class OrderBean {
    private String oid;
    private String amount;
    private String time;
    private String status;

    public String getOid() {
        return oid;
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
