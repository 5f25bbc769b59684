/*
 * Checks how UserManger reconciles UserDataDbManger (the app's store) with UserLocalDbManger (the
 * shared one) when it is built, and how passwords are stored. Harness.Start resets every singleton
 * first, so each GetInstance in a test builds a fresh manager.
 */
package com.galmelix.hlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.util.Base64;

import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.manger.UserDataDbManger;
import com.galmelix.hlsdk.manger.UserLocalDbManger;
import com.galmelix.hlsdk.manger.UserManger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The saved accounts: the app's own store and the one on shared storage. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private Activity mAc;

    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
    }

    /**
     * Reduces users to their names so that list order can be asserted directly.
     */
    private static List<String> Names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User u : users) {
            names.add(u.mUserName);
        }
        return names;
    }

    @Test
    public void TheLargerStoreFillsTheOther() {
        // Grants the storage permissions before the shared-storage store is written.
        shadowOf(mAc.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(UserLocalDbManger.GetInstance(mAc).UpdateUser("shared01", "secret01"));
        assertTrue(UserLocalDbManger.GetInstance(mAc).UpdateUser("shared02", "secret02"));
        assertTrue(UserDataDbManger.GetInstance(mAc).UpdateUser("inner01", "secret03"));
        // saving an account again is reported as written too
        assertTrue(UserLocalDbManger.GetInstance(mAc).UpdateUser("shared02", "secret02"));
        assertTrue(UserDataDbManger.GetInstance(mAc).UpdateUser("inner01", "secret03"));

        // Building UserManger runs the merge. Repeated saves left the shared store with 2 accounts
        // and the app's store with 1, so the larger fills the smaller, giving inner01 then
        // shared01 and shared02.
        UserManger.GetInstance(mAc);
        assertEquals(List.of("inner01", "shared01", "shared02"), Names(UserDataDbManger.GetInstance(mAc).GetUsers()));

        // now the app's own store is the larger one
        Harness.SetStatic(UserManger.class, "mInstance", null);
        UserManger.GetInstance(mAc);
        assertEquals(List.of("inner01", "shared01", "shared02"), Names(UserLocalDbManger.GetInstance(mAc).GetUsers()));

        // Deleting through UserManger must remove the account from the shared store as well and
        // keep the order of the rest.
        UserManger.GetInstance(mAc).DeleteAccount("shared01");
        assertEquals(List.of("inner01", "shared02"), Names(UserLocalDbManger.GetInstance(mAc).GetUsers()));
        assertEquals(List.of("inner01", "shared02"), Names(UserManger.GetInstance(mAc).GetUsers()));
    }

    @Test
    public void PasswordIsStoredEncodedAndReadBack() {
        // player01 is saved, then player02, then player01 again, so player01 must end up as the
        // newest.
        UserManger.GetInstance(mAc).UpdateUser("player01", "pässword1");
        UserManger.GetInstance(mAc).UpdateUser("player02", "secret02");
        UserManger.GetInstance(mAc).UpdateUser("player01", "pässword1");
        // Reads the raw column to show the password is stored as NO_WRAP Base64 of its UTF-8
        // bytes; the non-ASCII ä tests the encoding.
        try (Cursor c = UserDataDbManger.GetInstance(mAc).getReadableDatabase().rawQuery("select userpwd from m9_user_table where username = ?", new String[]{"player01"})) {
            c.moveToFirst();
            assertEquals(Base64.encodeToString("pässword1".getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP), c.getString(0));
        }
        List<User> users = UserManger.GetInstance(mAc).GetUsers();
        // saving again makes it the newest
        assertEquals(List.of("player02", "player01"), Names(users));
        // GetUsers decodes the password back, multi-byte character included.
        assertEquals("pässword1", users.get(1).mPassword);
    }
}
