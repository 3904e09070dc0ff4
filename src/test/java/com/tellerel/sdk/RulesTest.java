/*
 * Checks two utilities on their own under Robolectric: how JsonUtil turns JSON text into maps and
 * lists, and how AccountDBDao inserts, replaces and deletes saved accounts in the app's database.
 */
package com.tellerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.tellerel.sdk.bean.AccountNumber;
import com.tellerel.sdk.bean.XHInfo;
import com.tellerel.sdk.db.AccountDBDao;
import com.tellerel.sdk.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void jsonKeepsTypesAndNestsAsText() {
        // Strings stay String and numbers come back as Number. A null member stays as a present
        // key with a null value, and nested objects and arrays come back as JSON text to be parsed
        // again. Non-JSON text and null both give an empty map.
        Map<String, Object> map = JsonUtil.parseJsonObject("{\"code\":\"1\",\"n\":2,\"none\":null,"
                + "\"success\":{\"codes\":\"123456\"},\"list\":[{\"uid\":\"20001\",\"user_name\":\"小号1\"}]}");
        assertEquals("1", map.get("code"));
        assertTrue(map.get("n") instanceof Number);
        assertEquals(2, ((Number) map.get("n")).intValue());
        assertTrue(map.containsKey("none"));
        assertNull(map.get("none"));
        assertEquals("123456", JsonUtil.parseJsonObject((String) map.get("success")).get("codes"));
        List<XHInfo> subs = JsonUtil.getListFromJson((String) map.get("list"), new TypeToken<List<XHInfo>>() {
        }.getType());
        assertEquals(1, subs.size());
        assertEquals("20001", subs.get(0).getUid());
        assertEquals("小号1", subs.get(0).getUser_name());
        assertTrue(JsonUtil.parseJsonObject("<html>").isEmpty());
        assertTrue(JsonUtil.parseJsonObject(null).isEmpty());
    }

    @Test
    public void savedAccountsInsertOrUpdateAndDelete() {
        AccountDBDao dao = new AccountDBDao(RuntimeEnvironment.getApplication());
        dao.openDataBase();
        // queryData replaces the row with the same uid: the second call for uid 1 changes alice's
        // password to pw2 instead of adding a row, so two rows remain, listed alice then bob.
        dao.queryData("1", account("1", "alice", "pw1"));
        dao.queryData("1", account("1", "alice", "pw2"));
        dao.queryData("2", account("2", "bob", "pw3"));
        List<AccountNumber> rows = dao.queryDataList();
        assertEquals(2, rows.size());
        assertEquals("alice", rows.get(0).getUser_name());
        assertEquals("pw2", rows.get(0).getPassword());
        // deleteOneData matches by user name; after deleteAllData the list reads as null, not as
        // an empty list.
        dao.deleteOneData("alice");
        rows = dao.queryDataList();
        assertEquals(1, rows.size());
        assertEquals("bob", rows.get(0).getUser_name());
        dao.deleteAllData();
        assertNull(dao.queryDataList());
        dao.closeDataBase();
    }

    private static AccountNumber account(String uid, String name, String password) {
        AccountNumber account = new AccountNumber();
        account.setUid(uid);
        account.setUser_name(name);
        account.setPassword(password);
        return account;
    }

    @Test
    public void deleteLastOneDataDeletesTheNamedAccount() {
        AccountDBDao dao = new AccountDBDao(RuntimeEnvironment.getApplication());
        dao.openDataBase();
        dao.queryData("1", account("1", "alice", "pw1"));
        dao.queryData("2", account("2", "bob", "pw2"));
        // deleteLastOneData returns the number of rows removed, here 1, and leaves bob in place.
        assertEquals(1, dao.deleteLastOneData("alice"));
        List<AccountNumber> rows = dao.queryDataList();
        assertEquals(1, rows.size());
        assertEquals("bob", rows.get(0).getUser_name());
        dao.closeDataBase();
    }
}
