/*
 * Runs the app by hand outside the suite and prints each screen. main starts the server, passes
 * its arguments on as a system property and runs Run through JUnitCore. Run builds the first
 * intent, installs the host pieces, then repeats launch, settle, describe and next until no
 * further activity starts. host must run before the first launch, and the server must be up before
 * the Application is created. AppJobsTest reuses host, next, settle and describe.
 */
package com.dp.status.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.facebook.drawee.view.DraweeView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * The app's start on its host here (Robolectric): starts the stand-in server on loopback, launches
 * the launcher activity as Android would (the real Application and manifest), follows each screen
 * the app starts and prints it as text. Extra arguments open one screen as another part of the app
 * would: {@code <activity class> [string extra key=value ...]}. Not part of the test suite.
 */
public class AppStart {

    /**
     * Exit code 0 only when Run passed; any failure traces are printed first.
     */
    public static void main(String[] args) {
        // The sandbox loads its own copy of this class: the arguments travel as a property.
        System.setProperty("appstart.args", String.join("\n", args).trim().replace(' ', '\n'));
        // The server comes up first: the Application reads its address when it is created.
        StandInServer server = StandInServer.start(0);
        // JUnitCore runs Run inside Robolectric's sandbox, where the app's classes and resources
        // are loaded.
        Result result = new JUnitCore().run(Run.class);
        server.stop();
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            // The arguments were joined with newlines and every space became a newline. For
            // example, args ["com.dp.status.video.MainActivity", "id=5"] arrive as two lines, and
            // a value containing a space is split into two arguments.
            String joined = System.getProperty("appstart.args", "");
            String[] arguments = joined.isEmpty() ? new String[0] : joined.split("\n");
            Intent intent;
            if (arguments.length > 0) {
                // arguments[0] must be a fully qualified activity class; the package is the app's
                // application id, which matches its R class.
                intent = new Intent().setClassName("com.sky.editor.dpvideo", arguments[0]);
                for (int i = 1; i < arguments.length; i++) {
                    // Limit 2 keeps later '=' in the value: "q=a=b" gives key q and value "a=b",
                    // and a bare "q" gives an empty value.
                    String[] pair = arguments[i].split("=", 2);
                    intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                }
            } else {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName("com.sky.editor.dpvideo", SplashActivity.class.getName());
            }
            host();
            List<Activity> seen = new ArrayList<>();
            ActivityController<? extends Activity> current = launch(intent);
            // Stops when next returns null, or when the activity object was already printed.
            while (current != null && !seen.contains(current.get())) {
                seen.add(current.get());
                settle(current.get(), 15);
                System.out.println(describe(current.get()));
                current = next(current);
            }
        }
    }

    /**
     * The host's part that Robolectric leaves out, set up before the first launch: the process
     * lifecycle (lifecycle-process's provider), a media store, the public folders (Movies,
     * Pictures...) under external storage, the primary storage volume and its documents provider,
     * a media player that knows each file's length (read as the metadata reader reads it; none for
     * a missing file), as on a phone. Returns the media store.
     */
    public static FakeMediaStore host() {
        // Registers lifecycle-process's provider, which a real device starts with the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Points the public folders (Movies, Pictures…) at the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated;0", Environment.getExternalStorageDirectory(), "Internal shared storage",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        Robolectric.setupContentProvider(FakeExternalStorageDocuments.class, FakeExternalStorageDocuments.AUTHORITY);
        // The player's private "dataSource" field is read by reflection and passed to
        // MediaMetadataRetriever. A missing duration yields null, so the player gets no media info
        // for that source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            MediaMetadataRetriever reader = new MediaMetadataRetriever();
            reader.setDataSource(RuntimeEnvironment.getApplication(), Uri.parse(ReflectionHelpers.getField(source, "dataSource")));
            String duration = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0);
        });
        // Registered under the "media" authority, so the app's MediaStore URIs reach
        // FakeMediaStore.
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // Loaded by name with an unchecked cast; a class that is not an Activity fails here or in
        // buildActivity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Opens the screen an activity started, as the system would: the old one pauses, the new one
     * comes up, the old one stops (and is destroyed when it finished). Null when it started none.
     */
    static ActivityController<? extends Activity> next(ActivityController<? extends Activity> current) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent, so a later call sees only later starts.
        Intent next = shadowOf(current.get()).getNextStartedActivity();
        if (next == null) return null;
        // Order matters: pause, launch the new screen, then stop, as the system does. Destroying
        // only a finishing activity keeps a screen that stays in the back stack alive.
        current.pause();
        ActivityController<? extends Activity> opened = launch(next);
        current.stop();
        if (current.get().isFinishing()) current.destroy();
        return opened;
    }

    /** Lets the main looper run, with the clock moving, until the app has answered the server. */
    static void settle(Activity activity, int seconds) throws InterruptedException {
        // Runs up to seconds × 10 steps (15 s gives 150). It breaks early only when the activity
        // both finishes and has started another, so a screen that opens one while staying open
        // runs for the full time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null) {
                break;
            }
        }
    }

    /** The screen as text: activity, fragments, visible texts and images' sources. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== Activity " + activity.getClass().getName() + "\n");
        if (activity instanceof FragmentActivity) {
            fragments(((FragmentActivity) activity).getSupportFragmentManager(), "  ", out);
        }
        views(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void fragments(FragmentManager manager, String indent, StringBuilder out) {
        for (Fragment fragment : manager.getFragments()) {
            // Detached or hidden fragments are left out; children are listed under their parent
            // with two more spaces.
            if (!fragment.isAdded() || fragment.isHidden()) continue;
            out.append(indent).append("fragment ").append(fragment.getClass().getName()).append('\n');
            fragments(fragment.getChildFragmentManager(), indent + "  ", out);
        }
    }

    static void views(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append("  text: ").append(text).append('\n');
        } else if (view instanceof DraweeView && ((DraweeView<?>) view).getController() != null) {
            java.util.regex.Matcher uri = java.util.regex.Pattern.compile("uri=([^,}]+)")
                    .matcher(String.valueOf(((DraweeView<?>) view).getController()));
            if (uri.find()) out.append("  image: ").append(uri.group(1)).append('\n');
        } else if (view instanceof ImageView && view.getTag() != null) {
            out.append("  image: ").append(view.getTag()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) views(group.getChildAt(i), out);
        }
    }
}
