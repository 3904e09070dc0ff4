/*
 * Gift package with id, style, name and content, all strings with getters only; GiftPackageAdapter
 * picks its state label from style.
 */
package com.tellerel.sdk.bean;

/**
 * 礼包，style "3" 为不可领取
 */
public class GiftPackageBean {
    private String id;
    private String style;
    private String name;
    private String content;

    public String getId() {
        return id;
    }

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
