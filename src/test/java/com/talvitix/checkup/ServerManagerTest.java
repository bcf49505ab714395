/*
 * Logs in the seeded user through the test helper and checks what the app kept: a non-empty token,
 * init data and an existing user carrying that phone number, and a default car whose id is 2001.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;

import org.junit.Test;

/** The app's ServerManager against the server replacement: login, the SMS code, and init. */
public class ServerManagerTest extends AppTestCase {

    @Test
    public void logsInAndStoresTheUsersInitData() {
        logIn("0501234567");
        assertNotEquals("", UserManager.getToken());
        InitResponse init = SharedData.getInstance().getObject("initData", InitResponse.class);
        assertEquals("0501234567", init.vwUserDetail.PhoneNumber);
        assertEquals("0501234567", UserManager.getExistingUser().PhoneNumber);
        assertEquals("2001", init.getDefaultCar().Id);
    }
}
