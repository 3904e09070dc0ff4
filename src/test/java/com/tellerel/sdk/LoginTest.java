package com.tellerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tellerel.sdk.activites.Bjkyzh_SmallAccountNumber;
import com.tellerel.sdk.bean.XHInfo;

import org.junit.Test;

public class LoginTest extends SdkTestBase {
    @Test
    public void accountLoginEntersTheGameWithTheSubAccount() {
        server.addAccount("player1", "secret12", null);
        Bjkyzh_SmallAccountNumber accounts = login("player1", "secret12");
        XHInfo sub = (XHInfo) ((ListView) view(accounts, "bjkyzh_myList")).getAdapter().getItem(0);
        assertEquals("loginSuccess:" + sub.getUid(), enter(accounts));
        assertTrue(accounts.isFinishing());
    }
}
