/*
 * Plays the ten-question Easy Game in the numbers category on four fixed cards, finding right and
 * wrong cards through the model's id map and its record of selected answers. The first pick scores
 * nothing and shows the play button and the Russian word. A wrong pick redraws its card and
 * replays the word, and a second click on it keeps the cards on. A right pick then gives 5, three
 * wrong picks bring it to 2, and eight right picks give 2 + 8 × 5 = 42. The game ends on the
 * well-done clip, and back saves 42 in slot 0.
 */
package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.ls.utalk.models.EasyGameModel;
import com.ls.utalk.services.PreferencesService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class EasyGameTest extends AppTestBase {
    private static final int[] CARDS = {R.id.image_item_01, R.id.image_item_02, R.id.image_item_03, R.id.image_item_04};

    /**
     * Indexed by answer id minus one: id "3" shows NUMBERS[2], "Три".
     */
    private static final String[] NUMBERS = {"Один", "Два", "Три", "Четыре", "Пять", "Шесть", "Семь", "Восемь", "Девять", "Десять"};

    private EasyGame game;
    private EasyGameModel model;

    @Test
    public void wholeGameScoresAndKeepsTheBest() throws Exception {
        game = start(EasyGame.class, Constants.CATEGORY_NUMBERS);
        model = ReflectionHelpers.getField(game, "model");
        assertEquals("Easy Game", text(game, R.id.label_view_title));
        assertFalse(shown(game, R.id.button_play));
        game.findViewById(card(true)).performClick();
        waitForCards();
        assertEquals(0, model.getScore());
        assertTrue(shown(game, R.id.button_play));
        String rightId = model.getQuestion().getRightAnswer().getId();
        assertEquals(NUMBERS[Integer.parseInt(rightId) - 1], text(game, R.id.label_word_in_target_language));

        int wrong = card(false);
        View wrongCard = game.findViewById(wrong);
        // The flag is cleared first, so the check at 621 proves that the wrong click itself redrew
        // the card.
        shadowOf(wrongCard).clearWasInvalidated();
        wrongCard.performClick();
        waitForCards();
        assertTrue(shadowOf(wrongCard).wasInvalidated());
        assertEquals(0, model.getScore());
        assertEquals(clip("audio/nu/mnu" + rightId + ".mp3"), lastPlayed());
        game.findViewById(wrong).performClick();
        // Clicking a wrong card that was already chosen leaves the cards enabled.
        assertTrue((Boolean) ReflectionHelpers.getField(game, "areCardsEnabled"));
        game.findViewById(card(true)).performClick();
        waitForCards();
        assertEquals(5, model.getScore());

        for (int i = 0; i < 3; i++) {
            game.findViewById(card(false)).performClick();
            waitForCards();
        }
        assertEquals(2, model.getScore());
        for (int question = 3; question <= 10; question++) {
            game.findViewById(card(true)).performClick();
            if (question < 10) {
                waitForCards();
            }
        }
        // Five simulated seconds after the tenth right pick let the score screen and its clip come
        // up.
        idle(5000);
        assertEquals(42, model.getScore());
        assertTrue(shown(game, R.id.LinearLayout_score));
        assertEquals("42", text(game, R.id.text_score));
        assertTrue(shown(game, R.id.score_flipper));
        assertEquals(clip("audio/common/welldone.mp3"), lastPlayed());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
        assertEquals(42, PreferencesService.instance(app).getScore("nu", 0));
    }

    private int card(boolean right) {
        for (int i = 0; i < 4; i++) {
            // The keys "id.image.01" to "id.image.04" line up with CARDS in the same order, and
            // only cards not yet selected count.
            String key = "id.image.0" + (i + 1);
            if (model.getQuestion().isRightAnswer(model.getIdMap().get(key)) == right && !model.wasAnswerSelected(key)) {
                return CARDS[i];
            }
        }
        throw new IllegalStateException();
    }

    private void waitForCards() {
        waitFor(() -> ReflectionHelpers.getField(game, "areCardsEnabled"));
    }
}
