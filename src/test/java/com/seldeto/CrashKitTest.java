/*
 * Checks that launching MainActivity makes a CrashKit the default uncaught-exception handler only
 * once, and that it passes crashes on to the handler it replaced, which must therefore be set
 * before the first launch.
 */
package com.seldeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixrorio.sanddraw.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashKitTest {

    @Test
    public void startMakesKitDefaultHandlerOnceAndItHandsCrashesOn() throws Exception {
        // Synchronized because the handler adds from the crashing thread; the join below makes
        // that add visible to the assertion.
        List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));

        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.UncaughtExceptionHandler kit = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(kit instanceof CrashKit);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second launch must neither wrap nor replace the handler.
        assertSame(kit, Thread.getDefaultUncaughtExceptionHandler());

        RuntimeException crash = new RuntimeException("crash");
        Thread crashing = new Thread(() -> {
            throw crash;
        });
        crashing.start();
        crashing.join();
        assertEquals(Collections.singletonList(crash), handedOn);
    }
}
