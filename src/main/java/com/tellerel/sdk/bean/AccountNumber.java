/*
 * Plain holder for one locally saved account: numeric id, user name, password and uid.
 * AccountListAdapter shows getUser_name in each row and deletes by that name.
 */
package com.tellerel.sdk.bean;

/**
 * 本地保存的账号
 */
public class AccountNumber {
    private int id;
    private String user_name;
    private String password;
    private String uid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
