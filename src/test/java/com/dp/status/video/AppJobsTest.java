/*
 * Runs the app's own Application under Robolectric against a local StandInServer and checks the
 * jobs users see: the splash registering the device and opening main, its fallbacks when
 * registration fails or the network is down, the paywall's plans and a cancelled purchase, back
 * handling on the subscription info page, push and FCM routing, and the lost-network toast. Static
 * state is shared across tests: the server, DpAndVideoStatusApp's isInForeground, adsDisabled and
 * appService, and the device and subscription prefs. Most tests advance the main looper in 100 ms
 * steps with short real sleeps, so that replies produced off the main thread can arrive before
 * assertions run.
 */
package com.dp.status.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.inapppurchase.AppPurchaseActivity;
import com.dp.status.video.inapppurchase.PurchaseInfoActivity;
import com.dp.status.video.model.TemplateVideoModel;
import com.dp.status.video.model.VideoModel;
import com.dp.status.video.utils.MyFirebaseMessagingService;
import com.dp.status.video.videomaker.ThemeVideoPlayViewPagerActivity;
import com.dp.status.video.videoplayer.VideoPlayViewPagerActivity;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.onesignal.OneSignal;
import com.sky.editor.dpvideo.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;

import api.ApiClient;
import api.ApiService;
import app.fragments.PolicyFragment;

import billing.SubscriptionPrefs;
import prefs.DevicePrefs;
import server.StandInServer;

/** The app's start (splash), paywall, push routing and connectivity notice, run on the real Application. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Static and started once with port 0, so the system picks a free port; nothing here stops it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) server = StandInServer.start(0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with the clock moving, until the activity starts another or the time is up. */
    private static void settle(android.app.Activity activity, int seconds) throws InterruptedException {
        // Bound is seconds × 10 steps of 100 ms of looper time: 20 seconds gives 200 steps, about
        // 4 s of real sleeping. peekNextStartedActivity leaves the intent queued, so callers can
        // still read it after the loop ends.
        for (int i = 0; i < seconds * 10 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only moves the fake clock, so the real sleep gives work on other threads
            // time to finish.
            Thread.sleep(20);
        }
    }

    /** A bounded run: the paywall's feature strip scrolls for as long as it is open. */
    private static void idle() {
        // A fixed step rather than running until idle, because the looper would never become idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static SplashActivity launchSplash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, as the system does for the launcher entry.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void splashRegistersTheDeviceAndOpensMain() throws Exception {
        // Installs the host pieces AppStart uses (process lifecycle, storage volumes, media store)
        // before the first activity is created.
        AppStart.host();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertTrue(DpAndVideoStatusApp.isInForeground);
        settle(splash.get(), 20);

        Intent next = shadowOf(splash.get()).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The server-assigned device id is stored as "d" followed by digits; the failure tests
        // below expect an empty string instead.
        assertTrue(DevicePrefs.getString(app(), AppUtils.registerDeviceIdKey).matches("d\\d+"));
        // The stored push token must equal OneSignal's current push subscription id.
        assertEquals(OneSignal.getUser().getPushSubscription().getId(), DevicePrefs.getString(app(), AppUtils.pushTokenKey));

        // The main screen the splash opens, as the start command shows it: the server's categories and videos
        ActivityController<? extends android.app.Activity> main = AppStart.next(splash);
        AppStart.settle(main.get(), 5);
        String screen = AppStart.describe(main.get());
        // The printed screen must show HomeFragment, the server's category names and an image URL
        // from the loopback server's /media/v<n>.jpg path.
        assertTrue(screen, screen.contains("fragment app.search.HomeFragment") && screen.contains("text: Love")
                && screen.contains("text: Festival") && screen.matches("(?s).*image: http://127\\.0\\.0\\.1:\\d+/media/v\\d+\\.jpg.*"));

        // Home, then back: the app-open ad loaded at the start shows over the main screen
        main.pause().stop();
        // One second is longer than the process lifecycle's delay before it reports the app
        // stopped, so isInForeground is false afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(DpAndVideoStatusApp.isInForeground);
        // Cleared so the next assertion sees only an ad shown on this return.
        AppOpenAd.shownOn = null;
        main.restart().resume();
        assertTrue(DpAndVideoStatusApp.isInForeground);
        assertSame(main.get(), AppOpenAd.shownOn);
        // Leaves the app in the background again, so the foreground flag does not carry into later
        // tests.
        main.pause().stop(); // the user leaves the app again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void splashOpensMainWhenTheRegistrationFails() throws Exception {
        // Throwaway server on a free loopback port whose reply is chosen per round through
        // reply[0].
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] reply = new String[1];
        broken.createContext("/", exchange -> {
            // A reply is a three-digit status, a space, then the body. For example, "500 " gives
            // status 500 with an empty body, and "200 {...}" gives 200 with JSON that lacks the
            // data field.
            byte[] body = reply[0].substring(4).getBytes();
            // A length of -1 tells HttpServer there is no body; that is used when the body is
            // empty.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0].substring(0, 3)), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            // No server, an error status, a reply without its data
            for (String answer : new String[]{null, "500 ", "200 {\"statusCode\":200}"}) {
                reply[0] = answer;
                SplashActivity splash = launchSplash();
                int port = answer == null ? 1 : broken.getAddress().getPort();
                // Replaced after the splash is built but before the looper runs, so the
                // registration request made while settling goes to this base URL.
                DpAndVideoStatusApp.appService = ApiClient.getClient().newBuilder().baseUrl("http://127.0.0.1:" + port + "/").build().create(ApiService.class);
                settle(splash, 20);
                // getNextStartedActivity removes the intent, so each round checks only its own
                // start; the answer string labels a failure.
                assertEquals(answer, MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
                // No device id is stored in any failing case.
                assertEquals("", DevicePrefs.getString(app(), AppUtils.registerDeviceIdKey));
            }
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void splashWaitsOfflineAndRegistersOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored later in the test.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network is how this test puts the device offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = launchSplash();
        settle(splash, 10);

        // After 10 s offline, the splash has opened nothing, has shown the no-connection toast and
        // has stored no device id.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(splash.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("", DevicePrefs.getString(app(), AppUtils.registerDeviceIdKey));

        // Restoring the network, with no new launch, is enough for the same splash to register and
        // move on.
        shadowOf(manager).setActiveNetworkInfo(online);
        settle(splash, 10);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DevicePrefs.getString(app(), AppUtils.registerDeviceIdKey).isEmpty());
    }

    @Test
    public void paywallShowsThePlansAndAPurchaseStaysUnpaid() throws Exception {
        // The splash's launch is run to completion only for the billing setup it does.
        settle(launchSplash(), 20); // the splash sets up billing, as at every start
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the feature strip scrolls without end
        AppPurchaseActivity paywall = Robolectric.buildActivity(AppPurchaseActivity.class,
                new Intent(app(), AppPurchaseActivity.class)).setup().get();
        idle();

        assertEquals(View.VISIBLE, paywall.findViewById(R.id.llbuynow).getVisibility());
        RecyclerView plans = paywall.findViewById(R.id.rvpurchaselist);
        // The list is measured and laid out by hand at 1080×1920, so it binds its rows and
        // getChildAt can read them.
        plans.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        plans.layout(0, 0, 1080, 1920);
        assertEquals(3, plans.getChildCount());
        String[] titles = {"Weekly", "Monthly", "Yearly"}, prices = {"$1.99", "$4.99", "$19.99"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) plans.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
            assertEquals(prices[i], ((TextView) plans.getChildAt(i).findViewById(R.id.txt_price)).getText().toString());
        }
        // Only the yearly row's offer text is checked.
        assertEquals("33%", ((TextView) plans.getChildAt(2).findViewById(R.id.txt_offer_per)).getText().toString());
        // Choosing the monthly row changes the description under the buy button to its trial text.
        plans.getChildAt(1).performClick();
        assertEquals("3 days free trial", ((TextView) paywall.findViewById(R.id.buy_description)).getText().toString());

        // The purchase comes back cancelled: a toast, the page stays open, ads stay on and no
        // monthly purchase is saved.
        paywall.findViewById(R.id.llbuynow).performClick();
        idle();
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(paywall.isFinishing());
        assertFalse(DpAndVideoStatusApp.adsDisabled);
        assertEquals("", SubscriptionPrefs.readString(app(), "monthly_vs"));

        // Restore with nothing bought shows the not_purchase toast and changes nothing else.
        paywall.findViewById(R.id.txt_restore).performClick();
        idle();
        assertEquals(paywall.getString(R.string.not_purchase), ShadowToast.getTextOfLatestToast());
        assertFalse(paywall.isFinishing());
        assertFalse(DpAndVideoStatusApp.adsDisabled);
    }

    @Test
    public void subscriptionInfoBackClosesAnOpenPolicyPageFirst() {
        PurchaseInfoActivity info = Robolectric.buildActivity(PurchaseInfoActivity.class,
                new Intent(app(), PurchaseInfoActivity.class)).setup().get();
        // The cancel-subscription link puts a PolicyFragment into fl_fragment.
        info.findViewById(R.id.txt_cancel_subscription).performClick();
        idle();
        assertTrue(info.getSupportFragmentManager().findFragmentById(R.id.fl_fragment) instanceof PolicyFragment);

        // Back first removes the policy page instead of finishing; only the close icon then
        // finishes the activity.
        info.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNull(info.getSupportFragmentManager().findFragmentById(R.id.fl_fragment));
        assertFalse(info.isFinishing());
        info.findViewById(R.id.img_closed).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void pushClickOpensTheScreenItsTypeNames() throws Exception {
        // A clicked push of type "video" opens the video pager with a VideoModel carrying its _id
        // and the from-notification flag. NEW_TASK is required because the start comes from the
        // application context, not from an activity.
        OneSignal.getNotifications().click(new JSONObject().put("type", "video").put("_id", "v7"));
        Intent video = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoPlayViewPagerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v7", ((VideoModel) video.getSerializableExtra("videodatalist")).get_id());
        assertTrue(video.getBooleanExtra("isFromNotification", false));
        assertTrue((video.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Type "template" routes to the theme pager with a TemplateVideoModel.
        OneSignal.getNotifications().click(new JSONObject().put("type", "template").put("_id", "t3"));
        Intent template = shadowOf(app()).getNextStartedActivity();
        assertEquals(ThemeVideoPlayViewPagerActivity.class.getName(), template.getComponent().getClassName());
        assertEquals("t3", ((TemplateVideoModel) template.getSerializableExtra("videodatalist")).get_id());

        // "follow" opens the splash; an unknown type such as "other" starts nothing.
        OneSignal.getNotifications().click(new JSONObject().put("type", "follow"));
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        OneSignal.getNotifications().click(new JSONObject().put("type", "other"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pushReceiptOpensTheScreenItsTypeNames() throws Exception {
        // Delivery alone, without a click, also opens the screen named by the type.
        OneSignal.getNotifications().deliver(new JSONObject().put("type", "template").put("_id", "t1"));
        Intent template = shadowOf(app()).getNextStartedActivity();
        assertEquals(ThemeVideoPlayViewPagerActivity.class.getName(), template.getComponent().getClassName());
        assertEquals("t1", ((TemplateVideoModel) template.getSerializableExtra("videodatalist")).get_id());

        // A payload with no type falls back to the splash.
        OneSignal.getNotifications().deliver(new JSONObject().put("message", "hello"));
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fcmMessageShowsANotificationThatOpensTheSplash() {
        // setupService creates the service; onStartCommand receives the extra that carries the
        // notification body.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onStartCommand(new Intent().putExtra("gcm.notification.body", "New statuses are here"), 0, 1);

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // The service creates channel "123456" and posts notification id 123.
        assertNotNull(manager.getNotificationChannel("123456"));
        Notification notification = shadowOf(manager).getNotification(123);
        assertEquals("New statuses are here", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens the splash.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void lostNetworkIsToldWhileABaseActivityIsOpen() {
        // While the BaseActivity is alive, a connectivity broadcast with no network shows the
        // no-connection toast.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(app().getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

        // After destroy, the same broadcast shows nothing, so the activity's listening ends with
        // its life.
        screen.destroy();
        // Reset so the null check sees only toasts raised after the destroy.
        ShadowToast.reset();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
