/*
 * Input helpers for the account pages: an md5 signature passed through to the pay activity, two
 * EditText filters, and format checks for phone numbers and passwords.
 */
package com.tellerel.sdk.util;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import com.tellerel.sdk.activites.H5Pay_Activity;

import java.util.Arrays;

/**
 * 常用工具：签名、输入限制、格式校验
 */
public class UtilBox {

    // md5签名，沿用支付页的实现
    public static String md5(String str) {
        return H5Pay_Activity.md5(str);
    }

    /**
     * 禁止输入空格（保留输入框原有的过滤器）
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        // The filter runs on each inserted span. Returning null keeps the span as typed, and a
        // returned string replaces it; for example, pasting "a b" inserts "ab".
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String input = source.subSequence(start, end).toString();
                if (input.indexOf(' ') < 0) {
                    return null;// 没有空格，原样接受
                }
                return input.replace(" ", "");
            }
        };
        InputFilter[] oldFilters = editText.getFilters();
        // Copying the existing filters and appending this one keeps any length or other filters
        // already set; passing only the new filter to setFilters would drop them.
        InputFilter[] filters = Arrays.copyOf(oldFilters, oldFilters.length + 1);
        filters[oldFilters.length] = filter;
        editText.setFilters(filters);
    }

    /**
     * 只保留字母和数字
     */
    public static void StringWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // For example, "ab-12 c" becomes "ab12c".
                String clean = text.replaceAll("[^a-zA-Z0-9]", "");
                // 只在有非法字符时替换，替换后再次回调时内容不变，不会死循环
                if (!clean.equals(text)) {
                    s.replace(0, s.length(), clean);
                }
            }
        });
    }

    // 大陆手机号：1开头，第二位3-9，共11位
    public static boolean isMobileNO(String mobiles) {
        // matches needs the whole string to match. "13812345678" passes, "12812345678" fails at
        // the second digit, and any length other than 11 fails.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    // 密码6-15位
    public static boolean isPassword(String password) {
        // Length counts chars, so "abc123" (6 characters) passes and a 16-character password
        // fails.
        return password != null && password.length() >= 6 && password.length() <= 15;
    }

    // 格式不对时自己提示
    public static boolean isPassword(Activity activity, String password) {
        if (!isPassword(password)) {
            // The same rule as the one-argument check; the message is shown only when the check
            // fails.
            ToastUtil.showShort(activity, "请输入6-15位密码");
            return false;
        }
        return true;
    }
}
