/*
 * Checks, under Robolectric, the core rules the screens rest on: how the server's reply envelope
 * is parsed, how the default car and the banners are picked from init data, how the token and user
 * persist in shared preferences, how dates are formatted both ways, and how image slots keep their
 * file names after the image manager is re-created from saved state. Each test builds its own
 * inputs, with the two small factories at the end for cars and banners, and checks the results
 * with JUnit asserts.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.models.banners;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.ServerResponse;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.JSONParser;
import com.talvitix.checkup.utils.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules of the core layer that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void replyEnvelopeIsRead() {
        ServerResponse nested = JSONParser.parseResponse("{\"Code\":100,\"Message\":\"\",\"Data\":{\"a\":1}}");
        assertEquals(100, nested.Code);
        // Data comes back as the raw JSON text of the nested object, not as a parsed value.
        assertEquals("{\"a\":1}", nested.Data);
        // A Code sent as the string "201" is still read as the number 201, and a reply with no
        // Data leaves Data null.
        ServerResponse scalar = JSONParser.parseResponse("{\"Code\":\"201\",\"Message\":\"לא מזוהה\"}");
        assertEquals(201, scalar.Code);
        assertEquals("לא מזוהה", scalar.Message);
        assertNull(scalar.Data);
        // Text that is not JSON, and JSON that has no Code, both give null rather than a response
        // with default fields.
        assertNull(JSONParser.parseResponse("<html>"));
        assertNull(JSONParser.parseResponse("{\"Message\":\"x\"}"));
    }

    @Test
    public void defaultCarAndBannersFollowTheirFlags() {
        InitResponse init = new InitResponse();
        init.vwCar = new ArrayList<>(Arrays.asList(car("1", false), car("2", false)));
        // With no car flagged there is no default car, yet the index falls back to 0, the first
        // car.
        assertNull(init.getDefaultCar());
        assertEquals(0, init.getDefaultCarIndex());
        CarDetail second = car("2", true);
        // The first car is flagged before setDefaultCar, so the test can show that setting a new
        // default clears the old flag.
        init.vwCar.get(0).defaultCar = true;
        init.setDefaultCar(second);
        assertSame(second, init.getDefaultCar());
        // second is a new object, not an element of vwCar, yet the index is 1, the position of the
        // listed car with the same Id "2".
        assertEquals(1, init.getDefaultCarIndex());
        assertFalse(init.vwCar.get(0).defaultCar);

        // Campaign type 101 marks the main banner and 102 the search-navigate one; with two 101
        // banners, the first one (position 1) is chosen.
        init.banners = new ArrayList<>(Arrays.asList(banner(102), banner(101), banner(101)));
        assertSame(init.banners.get(1), init.getMainBanner());
        assertSame(init.banners.get(0), init.getSearchNavigateBanner());
        // Removing the only 102 banner leaves no search-navigate banner, so its getter returns
        // null.
        init.banners.remove(0);
        assertNull(init.getSearchNavigateBanner());
    }

    @Test
    public void userAndTokenAreStored() {
        RuntimeEnvironment.getApplication();
        // With nothing stored, the token is the empty string, not null.
        assertEquals("", UserManager.getToken());
        UserManager.storeToken("abc");
        assertEquals("abc", UserManager.getToken());
        // Unparseable JSON under the user key still yields a user object, only with a null phone
        // number, so no null check is needed on the result.
        SharedData.getInstance().setPrefString("userkey", "not json {");
        assertNull(UserManager.getExistingUser().PhoneNumber);
        PersonalDetails user = new PersonalDetails();
        user.PhoneNumber = "0501234567";
        UserManager.storeUser(user);
        assertEquals("0501234567", UserManager.getExistingUser().PhoneNumber);
        SharedData.getInstance().setPrefBoolean("eula", true);
        // Clearing wipes the token and the eula flag alike; afterwards eula reads false even
        // though the default passed is true.
        SharedData.getInstance().clearPreference();
        assertEquals("", UserManager.getToken());
        assertFalse(SharedData.getInstance().getPrefBoolean("eula", true));
    }

    @Test
    public void datesAreFormatted() throws Exception {
        // The month is zero-based and the arguments run day, month, year: 5, 0, 2027 is 5 January
        // 2027, shown as dd.MM.yy.
        assertEquals("05.01.27", DateUtils.getDateString(5, 0, 2027));
        // With minute and hour first the result is ISO-style; only the first 16 characters are
        // compared, so seconds and any zone suffix are ignored.
        assertEquals("2027-01-05T09:30", DateUtils.getDateString(30, 9, 5, 0, 2027).substring(0, 16));
        assertEquals("17.12.26", DateUtils.getDisplayedDateFromISODate("2026-12-17T10:00:00Z"));
        // The reverse conversion gives midnight with no zone suffix.
        assertEquals("2026-12-17T00:00:00", DateUtils.getISODateFromDate("17.12.26"));
        // A round trip through a Date gives the long display form, with a four-digit year.
        assertEquals("17.12.2026", DateUtils.getDisplayDate(DateUtils.getDateFromISODate("2026-12-17T08:00:00")));
    }

    @Test
    public void imageSlotsKeepTheirFileNamesAcrossARestart() {
        RuntimeEnvironment.getApplication();
        ImageManager images = ImageManager.getInstance();
        // Slot 27 with id 1 gets a temporary path ending in _tempMy_Signature.jpg.
        String path = images.addNewImage(27, 1L);
        assertTrue(path.endsWith(File.separator + "_tempMy_Signature.jpg"));
        images.addNewImage(57);
        images.enableImage(android.net.Uri.parse("content://picked/1"));
        // Slot 57 now holds a picked content URI, and slot 27 is asked for again with id 2; the
        // checks below expect that second image to be the one kept in the slot.
        path = images.addNewImage(27, 2L);
        // State is saved before init re-creates the manager, so the checks below read back what
        // was saved.
        images.saveState();

        ImageManager.init(RuntimeEnvironment.getApplication());
        ImageManager reloaded = ImageManager.getInstance();
        assertEquals("ContactUsImage.jpg", reloaded.getImageByType(57).name);
        assertEquals("content://picked/1", reloaded.getImageToDisplay(57));
        assertEquals("file://" + path, reloaded.getImageToDisplay(27));
        // Removing slot 27 empties the slot and also deletes its file from disk.
        reloaded.remove(27);
        assertNull("one image per slot", reloaded.getImageByType(27));
        assertFalse(new File(path).exists());
    }

    /**
     * Builds a car with only its Id and default flag set.
     */
    private static CarDetail car(String id, boolean isDefault) {
        CarDetail car = new CarDetail();
        car.Id = id;
        car.defaultCar = isDefault;
        return car;
    }

    /**
     * Builds a banner with only its campaign type set.
     */
    private static banners banner(int campaignType) {
        banners banner = new banners();
        banner.campaignType = campaignType;
        return banner;
    }
}
