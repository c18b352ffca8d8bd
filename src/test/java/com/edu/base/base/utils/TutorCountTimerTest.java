package com.edu.base.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorCountTimerTest {

    @Test
    public void countsTicksOnTheMainThreadAndStopResets() throws Exception {
        TutorCountTimer timer = new TutorCountTimer();
        final int[] calls = {0};
        timer.setTimeoutCallback(() -> calls[0]++);
        timer.start(0, 5);
        assertTrue(timer.isStarted());
        long end = System.currentTimeMillis() + 5000;
        while (timer.getCount() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(timer.getCount() >= 3);
        assertEquals(timer.getCount(), calls[0]);

        timer.stop();
        assertEquals(0, timer.getCount());
        assertFalse(timer.isStarted());
    }
}
