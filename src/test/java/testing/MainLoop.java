package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The wait the screen tests share: the app's replies arrive on the main looper. */
public final class MainLoop {
    private MainLoop() {
    }

    /** Runs the main looper in 10 ms steps until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of the 1000 steps advances the looper clock 10 ms and sleeps 10 ms, about 10 s in
        // all.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            // The real sleep gives the server and network threads time to answer, while the looper
            // clock is simulated.
            Thread.sleep(10);
        }
        // A last check lets a condition that became true during the final sleep pass.
        assertTrue("timed out", condition.call());
    }
}
