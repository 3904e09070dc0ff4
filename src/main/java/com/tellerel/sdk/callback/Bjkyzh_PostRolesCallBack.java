/*
 * Role-submission result; pushRoles forwards RoleApi's outcome to the stored implementation.
 */
package com.tellerel.sdk.callback;

public interface Bjkyzh_PostRolesCallBack {
    void postSuccess(String result);
    void postError(String result);
}
