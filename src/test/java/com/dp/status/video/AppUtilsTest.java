/*
 * Checks AppUtils helpers and the pref stores on a plain Application, so the app's own Application
 * class is not created. Covered: the encrypted wire format for request JSON, the 200-only success
 * rule, count and duration text, once-a-day cache dates, file paths and folders, logout that keeps
 * device data, stored objects and the ads-off flag. refreshSubscriptionStatus writes the static
 * DpAndVideoStatusApp.adsDisabled, which other tests also read.
 */
package com.dp.status.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.dp.status.video.filter.BackgroundModel;
import com.dp.status.video.model.VideoDownlodModel;
import com.dp.status.video.requestmodel.FollowRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import billing.SubscriptionPrefs;
import prefs.PrefsHelper;
import prefs.DevicePrefs;

// The rules the screens rest on: wire codec, counts, cache dates, paths, session and ads-off state
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void wireCodecRoundTripsRequestJsonAndRejectsGarbage() throws Exception {
        FollowRequest request = new FollowRequest();
        request.set_id("60d5b084f203f3b98b9405f8");
        request.setFollowed(true);
        String json = AppUtils.getGson().toJson(request);
        // The encrypted payload is Base64, and its decoded bytes are a whole number of 16-byte
        // blocks.
        String wire = AppUtils.encryptPayload(json);

        assertNotEquals(json, wire);
        assertEquals(0, java.util.Base64.getDecoder().decode(wire).length % 16);
        assertEquals(json, AppUtils.decryptWithKeyOne(wire));
        assertTrue(new JSONObject(AppUtils.decryptWithKeyOne(wire)).getBoolean("isFollowed"));
        // Non-ASCII text survives the round trip unchanged.
        assertEquals("नमस्ते ✓", AppUtils.decryptWithKeyOne(AppUtils.encryptPayload("नमस्ते ✓")));
        // Undecodable input gives an empty string rather than an exception.
        assertEquals("", AppUtils.decryptWithKeyOne("not base64 at all"));
        // Dropping 4 Base64 characters removes 3 bytes, so a 48-byte payload becomes 45 bytes, no
        // longer a whole number of blocks, and the result is "".
        assertEquals("", AppUtils.decryptWithKeyOne(AppUtils.encryptPayload(json).substring(4)));
        assertEquals("TXP/Y15A", AppUtils.decryptWithKeyTwo("TXP/Y15A"));
    }

    @Test
    public void repliesSucceedOnStatusCode200Only() throws Exception {
        // Success needs statusCode 200; any other code or a missing code counts as failure.
        assertTrue(AppUtils.isSuccessResponse(new JSONObject("{\"statusCode\":200,\"message\":\"ok\"}")));
        assertFalse(AppUtils.isSuccessResponse(new JSONObject("{\"statusCode\":401,\"message\":\"blocked\"}")));
        assertFalse(AppUtils.isSuccessResponse(new JSONObject("{\"message\":\"no code\"}")));
    }

    @Test
    public void countsAreShortenedWithOneDecimalNeverRoundedUp() {
        // One decimal, cut off and never rounded: 1250 is 1.25K, shown as 1.2K; 999999 stays
        // 999.9K, not 1M; Integer.MAX_VALUE (2147483647) is 2.1B. A zero decimal is dropped: 1000
        // shows as 1K.
        assertEquals("0", AppUtils.formatCount(0));
        assertEquals("999", AppUtils.formatCount(999));
        assertEquals("1K", AppUtils.formatCount(1000));
        assertEquals("1.2K", AppUtils.formatCount(1250));
        assertEquals("999.9K", AppUtils.formatCount(999999));
        assertEquals("3.4M", AppUtils.formatCount(3400000));
        assertEquals("2.1B", AppUtils.formatCount(Integer.MAX_VALUE));
        // 3665000 ms is 1 h 1 min 5 s; the hour part appears only when it is non-zero, and 59999
        // ms cuts down to 59 s.
        assertEquals("01:05", AppUtils.formatDurationMs(65000));
        assertEquals("1:01:05", AppUtils.formatDurationHms(3665000));
        assertEquals("00:59", AppUtils.formatDurationHms(59999));
    }

    @Test
    public void aCachedDayPassesUnlessItsDateIsToday() {
        // A key with no stored date counts as a day passed.
        assertTrue(AppUtils.hasDayPassed(context, "HOMEPAGEDATE"));
        DevicePrefs.putString(context, "HOMEPAGEDATE", AppUtils.currentDateString());
        assertFalse(AppUtils.hasDayPassed(context, "HOMEPAGEDATE"));
        // Any stored date other than today counts as passed.
        DevicePrefs.putString(context, "HOMEPAGEDATE", "01-01-2000");
        assertTrue(AppUtils.hasDayPassed(context, "HOMEPAGEDATE"));
    }

    @Test
    public void pathsKeepTheDottedExtensionAndFoldersAreMade() {
        // The extension keeps its dot and the query string is ignored, so "?x=a.b" does not count;
        // a path with no dot gives "".
        assertEquals(".mp4", AppUtils.getFileExtension("http://127.0.0.1:8089/media/v1.mp4?x=a.b"));
        assertEquals(".webp", AppUtils.getFileExtension("thumbs/a b.webp"));
        assertEquals("", AppUtils.getFileExtension("http://host.com/media/noext"));
        // Only the last extension is removed.
        assertEquals("song.final", AppUtils.stripExtension("song.final.mp3"));

        String folder = AppUtils.getFolderPath(context, AppUtils.dvideoFolder);
        assertTrue(new File(folder).isDirectory());
        assertTrue(folder.endsWith("/" + AppUtils.dvideoFolder));
        assertTrue(AppUtils.fileExists(AppUtils.getOrCreateCacheDir(context, "esong")));
        assertTrue(AppUtils.getVideoDirectory().getPath().endsWith(AppUtils.appFolderPath));
        // Deleting the parent folder returns true and removes the made folder with it.
        assertTrue(AppUtils.deleteRecursively(new File(folder).getParentFile()));
        assertFalse(AppUtils.fileExists(folder));
    }

    @Test
    public void clearingTheSessionLogsOutButKeepsDeviceData() {
        // Session values go in PrefsHelper and the device id in DevicePrefs; a block clears only
        // the session store.
        PrefsHelper.putString(context, AppUtils.tokenKey, "Bearer abc");
        PrefsHelper.putString(context, AppUtils.idKey, "u1");
        DevicePrefs.putString(context, AppUtils.registerDeviceIdKey, "d1");
        assertTrue(AppUtils.isLoggedIn(context));

        AppUtils.handleAccountBlocked(Robolectric.buildActivity(Activity.class).setup().get());

        assertFalse(AppUtils.isLoggedIn(context));
        assertEquals("", PrefsHelper.getString(context, AppUtils.idKey));
        assertEquals("d1", DevicePrefs.getString(context, AppUtils.registerDeviceIdKey));
    }

    @Test
    public void storedObjectListsRoundTripAndAbsentOnesAreNull() {
        // A key never stored reads back as null.
        assertNull(DevicePrefs.getObject(context, "CATEGORYDATAFILTER"));
        ArrayList<BackgroundModel> list = new ArrayList<>();
        list.add(new BackgroundModel());
        DevicePrefs.putObject(context, "CATEGORYDATAFILTER", list);
        assertEquals(1, ((ArrayList<?>) DevicePrefs.getObject(context, "CATEGORYDATAFILTER")).size());
        // A status keeps its uri
        VideoDownlodModel status = new VideoDownlodModel();
        status.setDATA(Uri.parse("content://media/external/video/media/7"));
        DevicePrefs.putObject(context, "status", status);
        assertEquals(status.getDATA(), ((VideoDownlodModel) DevicePrefs.getObject(context, "status")).getDATA());
    }

    @Test
    public void adsGoOffOnlyWhileASubscriptionIsPurchased() {
        SubscriptionPrefs.init(context);
        // purchaseState 2 does not count as bought; 1 does, and one bought plan is enough even
        // while another is in state 2.
        SubscriptionPrefs.writeString(context, "weekly_vs", "{\"sku\":\"weekly_vs\",\"purchaseState\":2}");
        AppUtils.refreshSubscriptionStatus(context);
        assertFalse(DpAndVideoStatusApp.adsDisabled);

        SubscriptionPrefs.writeString(context, "yearly_vs", "{\"sku\":\"yearly_vs\",\"purchaseState\":1}");
        AppUtils.refreshSubscriptionStatus(context);
        assertTrue(DpAndVideoStatusApp.adsDisabled);

        // With every stored purchase cleared, ads come back on.
        SubscriptionPrefs.clearAll(context);
        AppUtils.refreshSubscriptionStatus(context);
        assertFalse(DpAndVideoStatusApp.adsDisabled);
    }
}
