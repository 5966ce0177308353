/*
 * Each test gets the application and a list of every media source a player asked about. Before
 * each test, a file descriptor is reduced to its offset string, so a clip from an asset descriptor
 * and one built by clip() compare equal. Time is advanced only by idling the main looper, which
 * the other helpers build on.
 */
package com.ls.utalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ls.utalk.games.Answer;
import com.ls.utalk.games.Question;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Shared set-up for the screen tests: every clip lasts one second, the clips played are kept (named
 * by their offset in the resource apk), and the cached services are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in the order players request media info; lastPlayed depends on that order.
     */
    protected final List<DataSource> played = new ArrayList<DataSource>();

    @Before
    public void setUpAudio() {
        dalvik.system.CloseGuard.setEnabled(false);
        DataSource.setFileDescriptorTransform((fd, offset) -> Long.toString(offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every clip reports a duration of 1000 ms and no preparation delay, so audio-driven
            // steps finish after one simulated second.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void releaseServices() {
        ResourceService.instance(app).release();
        PreferencesService.instance(app).release();
        // Clears DataSource's static state so nothing from this test carries into the next one.
        DataSource.reset();
    }

    protected DataSource clip(String asset) throws IOException {
        try (AssetFileDescriptor fd = app.getAssets().openFd(asset)) {
            // Keys the clip by its start offset in the apk, which matches the transform set at
            // 433.
            return DataSource.toDataSource(Long.toString(fd.getStartOffset()));
        }
    }

    protected DataSource lastPlayed() {
        // Throws if nothing has been played yet.
        return played.get(played.size() - 1);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets audio and animations run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 400 steps of 50 ms, which is 20 s of simulated time, before the assertion fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A card of the round games that is still open and holds the right (or a wrong) answer. */
    protected static int card(Question question, Map<Integer, String> cards, boolean right) {
        // The first open card whose answer matches is returned, so the choice follows the map's
        // iteration order.
        for (Map.Entry<Integer, String> card : cards.entrySet()) {
            Answer answer = question.getAnswerById(card.getValue());
            if (answer.isCorrect() == right && !answer.isAnswered()) {
                return card.getKey();
            }
        }
        // Reached when every card of the wanted kind has already been answered.
        throw new IllegalStateException("no such card");
    }

    protected static <T extends Activity> T start(Class<T> screen, int category) {
        // setup() runs the activity through create, start and resume with the category extra in
        // its intent.
        return Robolectric.buildActivity(screen, new Intent().putExtra(Constants.PARAMETER_ID_CATEGORY, category)).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
