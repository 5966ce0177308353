/*
 * Two runs of Hard Game in the colours category. The first plays five rounds, where round r has r
 * + 1 answers and r right ones. It checks that the progress view moves from STATE_PROGRESS to
 * STATE_GAME after the first pick, that a wrong pick vibrates for 100 ms and replays the word, and
 * that re-clicking a found card keeps the cards on. After fifteen right picks (1 in round one,
 * then 2, 3, 4 and 5), 150 is shown and saved in slot 2. The second run checks that a replay
 * ending while a pick is shown leaves the cards disabled.
 */
package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ls.utalk.models.HardGameModel;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.views.HardGameProgressView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class HardGameTest extends AppTestBase {
    private HardGame game;
    private HardGameModel model;

    @Test
    public void fiveRoundsOfHiddenCards() throws Exception {
        PreferencesService.instance(app).setVibrationState(true);
        game = start(HardGame.class, Constants.CATEGORY_COLOURS);
        model = ReflectionHelpers.getField(game, "model");
        assertEquals("Hard Game", text(game, R.id.label_view_title));
        HardGameProgressView progress = (HardGameProgressView) game.findViewById(R.id.view_progress);
        assertEquals(HardGameProgressView.STATE_PROGRESS, progress.getState());
        game.findViewById(card(true)).performClick();
        waitForCards();
        assertEquals(HardGameProgressView.STATE_GAME, progress.getState());
        assertEquals(0, model.getScore());
        String right = model.getQuestion().getRightAnswer().getId();
        assertEquals(clip("audio/co/mco" + right + ".mp3"), lastPlayed());

        game.findViewById(card(false)).performClick();
        waitForCards();
        assertEquals(0, model.getScore());
        // Vibration was switched on at 695, and a wrong pick vibrates for 100 ms.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(clip("audio/co/mco" + right + ".mp3"), lastPlayed());
        game.findViewById(card(true)).performClick();
        for (int round = 2; round <= 5; round++) {
            waitForCards();
            assertEquals(round, model.getRoundID());
            assertEquals(round + 1, model.getQuestion().getAnswerCount());
            for (int hit = 0; hit < round; hit++) {
                int card = card(true);
                game.findViewById(card).performClick();
                // The last hit of a round is not clicked again, because it ends the round.
                if (hit < round - 1) {
                    waitForCards();
                    // A second click on a card already found changes nothing, and the cards stay
                    // enabled.
                    game.findViewById(card).performClick();
                    assertTrue(cardsEnabled());
                }
            }
        }
        idle(3000);
        assertEquals(150, model.getScore());
        assertEquals("150", text(game, R.id.text_score));
        assertTrue(shown(game, R.id.score_flipper));
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(150, PreferencesService.instance(app).getScore("co", 2));
    }

    @Test
    public void aReplayEndingWhileAPickIsShownLeavesTheCardsOff() {
        game = start(HardGame.class, Constants.CATEGORY_COLOURS);
        model = ReflectionHelpers.getField(game, "model");
        waitForCards();
        View progress = game.findViewById(R.id.view_progress);
        progress.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Down and up start a replay of the one-second clip. The pick comes 800 ms in, and 250 ms
        // later the replay has ended while the pick is still shown.
        progress.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle(800);
        game.findViewById(card(true)).performClick();
        idle(250);
        assertFalse(cardsEnabled());
    }

    private int card(boolean right) {
        return card(model.getQuestion(), model.getCardToAnswerMap(), right);
    }

    private boolean cardsEnabled() {
        // Unlike Easy Game +, the flag here is a field of the activity itself.
        return ReflectionHelpers.getField(game, "cardsEnabled");
    }

    private void waitForCards() {
        waitFor(this::cardsEnabled);
    }
}
