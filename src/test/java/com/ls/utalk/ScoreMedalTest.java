/*
 * The first test checks that a total of 1400 makes the dashboard open the bronze medal screen
 * once. The next dashboard opens nothing until the status view is tapped, which opens bronze
 * again, and bronze is recorded as shown. The medal screen runs its frame animation, plays the
 * cheer clip and finishes just after one second. The second test runs a table of totals and
 * last-shown medals.
 */
package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ls.utalk.services.PreferencesService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScoreMedalTest extends AppTestBase {

    @Test
    public void dashboardShowsEachMedalOnceAndAgainOnTap() throws Exception {
        PreferencesService.instance(app).saveScore("fw", 0, 1400);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // One simulated second lets the dashboard's delayed medal check run.
        idle(1000);
        Intent medal = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreMedal.class.getName(), medal.getComponent().getClassName());
        assertEquals(Constants.MEDAL_BRONZE, medal.getIntExtra(Constants.MEDAL_TYPE, 0));
        main.finish();

        main = Robolectric.buildActivity(Main.class).setup().get();
        idle(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.view_status).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        main.findViewById(R.id.view_status).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Constants.MEDAL_BRONZE, shadowOf(main).getNextStartedActivity().getIntExtra(Constants.MEDAL_TYPE, 0));
        assertEquals(Constants.MEDAL_BRONZE, PreferencesService.instance(app).getShownMedal());

        ScoreMedal screen = Robolectric.buildActivity(ScoreMedal.class, medal).setup().get();
        idle(0);
        AnimationDrawable frames = (AnimationDrawable) screen.findViewById(R.id.image_splash_holder).getBackground();
        assertTrue(frames.isRunning());
        assertEquals(clip("audio/common/cheer.mp3"), lastPlayed());
        assertFalse(screen.isFinishing());
        // 1001 ms passes the one-second clip length set in AppTestBase, after which the screen
        // finishes.
        idle(1001);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void medalBandsAdvanceOneStepAtATime() {
        // The bands start at 1350, 1800 and 2250, and a medal opens only when the total's band is
        // exactly one above the medal shown before. For example, 1800 with none shown gives
        // nothing, 2249 with 1 shown gives 2, and 2700 with 2 shown gives 3, because 3 is the top
        // band.
        int[][] cases = {
            // total, medal shown before, medal expected
            {1349, 0, 0}, {1350, 0, 1}, {1799, 1, 0}, {1800, 1, 2}, {1800, 0, 0}, {2249, 1, 2}, {2250, 2, 3}, {2700, 2, 3}, {2250, 3, 0},
        };
        for (int[] c : cases) {
            PreferencesService preferences = PreferencesService.instance(app);
            // Each case starts from cleared scores and an explicit shown medal, saved before the
            // dashboard reads them.
            preferences.resetScores();
            preferences.saveScore("fw", 0, c[0]);
            preferences.setShownMedal(c[1]);
            preferences.save();
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            idle(1000);
            Intent medal = shadowOf(main).getNextStartedActivity();
            assertEquals("total " + c[0], c[2], medal == null ? 0 : medal.getIntExtra(Constants.MEDAL_TYPE, 0));
            main.finish();
        }
    }
}
