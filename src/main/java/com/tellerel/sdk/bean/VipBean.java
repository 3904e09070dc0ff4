/*
 * Holds a single private level string, without accessors.
 */
package com.tellerel.sdk.bean;

/**
 * vip信息
 */
public class VipBean {
    private String level;
}
