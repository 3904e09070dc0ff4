/*
 * Collects the platform endpoints and the local storage keys. Every URL is HOST plus a query whose
 * ct picks an area and ac an action; PHONE_REGISTER_URL, for example, is HOST followed by
 * ?ct=register&ac=phone. The register screens post to the register URLs and write the new account
 * under PREFS_NAME. SmallAccountAdapter reads KEY_SESSION_ID from the default preferences.
 */
package com.tellerel.sdk.config;

/**
 * 平台接口地址与本地存储的键
 */
public class AgreementConfig {
    /**
     * Ends in a slash, so each query string follows it directly.
     */
    private static final String HOST = "https://api.games.example/";

    // 登录、注册
    public static final String LOGIN_URL = HOST + "?ct=login&ac=login";
    public static final String TOURIST_LOGIN_URL = HOST + "?ct=login&ac=tourist";
    public static final String PHONE_REGISTER_URL = HOST + "?ct=register&ac=phone";
    public static final String USER_REGISTER_URL = HOST + "?ct=register&ac=user";
    // 小号
    public static final String SMALL_ACCOUNT_LIST_URL = HOST + "?ct=xiaohao&ac=list";
    public static final String ADD_SMALL_ACCOUNT_URL = HOST + "?ct=xiaohao&ac=add";
    // 用户中心
    public static final String USER_INFO_URL = HOST + "?ct=user&ac=info";
    public static final String UPDATE_PET_NAME_URL = HOST + "?ct=user&ac=pet_name";
    public static final String SET_USER_NAME_URL = HOST + "?ct=user&ac=set_user_name";
    public static final String CHANGE_PASSWORD_URL = HOST + "?ct=user&ac=change_passwd";
    public static final String CHECK_PASSWORD_URL = HOST + "?ct=user&ac=check_passwd";
    public static final String BIND_PHONE_URL = HOST + "?ct=user&ac=bind_phone";
    public static final String CHANGE_PHONE_URL = HOST + "?ct=user&ac=change_phone";
    /**
     * verifyUrl and agreementUrl are camel case, unlike the other constants, and are referenced as
     * spelled.
     */
    public static final String verifyUrl = HOST + "?ct=user&ac=verify";
    // 验证码、找回密码
    public static final String SEND_CODE_URL = HOST + "?ct=sms&ac=send";
    public static final String CHECK_CODE_URL = HOST + "?ct=sms&ac=check";
    public static final String CHECK_USER_URL = HOST + "?ct=repwd&ac=check_user";
    // 角色、礼包、订单
    public static final String ROLE_URL = HOST + "?ct=role&ac=report";
    public static final String GIFT_LIST_URL = HOST + "?ct=gift&ac=list";
    public static final String GIFT_CLAIM_URL = HOST + "?ct=gift&ac=claim";
    public static final String ORDER_LIST_URL = HOST + "?ct=order&ac=list";
    // 用户协议
    public static final String agreementUrl = HOST + "?ct=agreement";

    // 注册成功后交给登录界面的账号（getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)）
    public static final String PREFS_NAME = "bjkyzh_login";
    // 默认 SharedPreferences 中的键
    public static final String PREF_KEY = "bjkyzh_pref";
    public static final String KEY_USER_ID = "user_id";
    /**
     * SmallAccountAdapter reads this when a sub-account enters the game; if it is absent, the
     * session id is empty.
     */
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";
}
