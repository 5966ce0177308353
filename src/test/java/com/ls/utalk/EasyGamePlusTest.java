/*
 * Plays a whole Easy Game + in the numbers category, finding cards through the model's
 * card-to-answer map. Round r shows r + 3 cards, and the test clicks r + 2 right ones. It checks
 * that the first pick and wrong picks score nothing, that a second click on an answered card keeps
 * the cards on, and that touching the progress view replays the word. It also checks that a pick
 * right after round 2 times out does not score, and that 84 is shown and saved in slot 1 on back.
 */
package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ls.utalk.models.EasyGamePlusModel;
import com.ls.utalk.services.PreferencesService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class EasyGamePlusTest extends AppTestBase {
    private EasyGamePlus game;
    private EasyGamePlusModel model;

    @Test
    public void fiveRoundsOfGrowingCardSets() throws Exception {
        game = start(EasyGamePlus.class, Constants.CATEGORY_NUMBERS);
        // The model is read from the activity's private field so the test can ask which cards hold
        // right answers.
        model = ReflectionHelpers.getField(game, "model");
        assertEquals("Easy Game +", text(game, R.id.label_view_title));
        game.findViewById(R.id.image_01).performClick();
        waitForCards();
        assertEquals(0, model.getScore());
        assertEquals(clip("audio/nu/mnu" + model.getQuestion().getRightAnswer().getId() + ".mp3"), lastPlayed());

        game.findViewById(card(false)).performClick();
        waitForCards();
        assertEquals(0, model.getScore());
        // This is the right card the loop below clicks first, so clicking it again at 532 hits a
        // card that has already been answered.
        int closed = card(true);
        for (int i = 0; i < 2; i++) {
            game.findViewById(card(true)).performClick();
            waitForCards();
        }
        assertEquals(8, model.getScore());
        game.findViewById(closed).performClick();
        assertTrue(cardsEnabled());
        // A touch-down on the progress view replays the current word's clip, checked on the next
        // line.
        game.findViewById(R.id.view_progress).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(clip("audio/nu/mnu" + model.getQuestion().getRightAnswer().getId() + ".mp3"), lastPlayed());
        waitForCards();
        game.findViewById(card(true)).performClick();
        for (int round = 2; round <= 5; round++) {
            waitForCards();
            assertEquals(round, model.getRoundID());
            // Round r has r + 3 answers: 5, 6, 7 and 8 for rounds 2 to 5.
            assertEquals(round + 3, model.getQuestion().getAnswerCount());
            if (round == 2) {
                // Ten simulated seconds with no pick let round 2 end on its own, which is why its
                // loop is skipped.
                idle(10000);
                waitFor(() -> model.getRoundID() == 3);
                int score = model.getScore();
                game.findViewById(card(true)).performClick();
                assertEquals(score, model.getScore());
                continue;
            }
            for (int right = 0; right < round + 2; right++) {
                game.findViewById(card(true)).performClick();
                // The last right pick of a round is not waited on, because the next round's
                // waitForCards covers it; after round 5 the idle at 557 lets the score screen
                // appear.
                if (right < round + 1) {
                    waitForCards();
                }
            }
        }
        idle(3000);
        assertEquals(84, model.getScore());
        assertTrue(shown(game, R.id.LinearLayout_score));
        assertEquals("84", text(game, R.id.text_score));
        assertTrue(shown(game, R.id.score_flipper));
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(84, PreferencesService.instance(app).getScore("nu", 1));
    }

    private int card(boolean right) {
        return card(model.getQuestion(), model.getCardToAnswerMap(), right);
    }

    private boolean cardsEnabled() {
        // Here the cards flag lives in the activity's state object, not on the activity.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(game, "state"), "cardsEnabled");
    }

    private void waitForCards() {
        waitFor(this::cardsEnabled);
    }
}
