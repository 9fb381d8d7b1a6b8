/*
 * Checks the Logger facade through the log that Robolectric captures. Only warn and error calls
 * reach that log. Every tag gets the same "unknown:" prefix, messages are printf-formatted, and an
 * error's throwable is appended after a newline. AndroidLogger is checked to be one shared
 * instance with the same warn-level cutoff.
 */
package app.logging;

import static org.junit.Assert.*;

import android.util.Log;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Before
    public void clear() {
        // The captured log lives on across tests otherwise, and the asserts below read entries by
        // index from an empty start.
        ShadowLog.clear();
    }

    @Test
    public void onlyWarnAndAbovePassWithUnknownTagPrefix() {
        Logger.debug("Tag", "hidden");
        Logger.verbose(LoggerTest.class, "hidden %s", 1);
        Logger.warn(LoggerTest.class, "w %d %s", 3, "x");
        Logger.warnWithTag("Tagged", "t %x", 255);
        Logger.error("Err", "boom", new RuntimeException("cause"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The debug and verbose calls are dropped, which leaves the warn, the tagged warn and the
        // error in call order.
        assertEquals(3, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        // The class overload uses the simple class name as the tag, behind the prefix.
        assertEquals("unknown:LoggerTest", logs.get(0).tag);
        assertEquals("w 3 x", logs.get(0).msg);
        assertEquals("unknown:Tagged", logs.get(1).tag);
        assertEquals("t ff", logs.get(1).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
        assertTrue(logs.get(2).msg.startsWith("boom\njava.lang.RuntimeException: cause"));
    }

    @Test
    public void androidLoggerIsOneWarnLevelSink() {
        assertSame(AndroidLogger.INSTANCE, AndroidLogger.getInstance());
        assertTrue(AndroidLogger.getInstance().isLoggable(Log.ERROR));
        assertFalse(AndroidLogger.getInstance().isLoggable(Log.DEBUG));
        // wtf is recorded at ERROR level, the same level error uses.
        AndroidLogger.getInstance().wtf("W", "bad");
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(0).type);
        assertEquals("unknown:W", ShadowLog.getLogs().get(0).tag);
    }
}
