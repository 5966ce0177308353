/*
 * Checks the score and pacing rules of the easy, easy-plus and hard game models for the food
 * category, and how their best scores are saved through PreferencesService. The ResourceService
 * and PreferencesService instances are released after each test so that their state does not carry
 * into the next test.
 */
package com.ls.utalk.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ls.utalk.Constants;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void releaseServices() {
        ResourceService.instance(app).release();
        PreferencesService.instance(app).release();
    }

    @Test
    public void easyGameFloorsAtZeroAndMovesOnAfterThreeWrong() {
        EasyGameModel model = new EasyGameModel(app, Constants.CATEGORY_FOOD);
        // A wrong answer at a score of 0 leaves the score at 0 instead of going negative.
        model.decrementScore();
        assertEquals(0, model.getScore());
        model.incrementScore();
        model.decrementScore();
        // A right answer followed by a wrong one nets 4 in the easy game.
        assertEquals(4, model.getScore());
        // shouldSwitchToNextQuestion stays false after 0, 1 and 2 wrong answers and turns true
        // after the third.
        for (int wrong = 1; wrong <= 3; wrong++) {
            assertFalse(model.shouldSwitchToNextQuestion());
            model.addWrongAnswer();
        }
        assertTrue(model.shouldSwitchToNextQuestion());
        // The easy game asks exactly 10 questions.
        for (int question = 1; question <= 10; question++) {
            assertTrue(model.shouldAskQuestion());
            model.selectNextQuestion();
        }
        assertFalse(model.shouldAskQuestion());
    }

    @Test
    public void roundGamesFloorAtZeroAndTimeTheirRounds() {
        EasyGamePlusModel plus = new EasyGamePlusModel(app, Constants.CATEGORY_FOOD);
        plus.incrementScore();
        plus.decrementScore();
        plus.decrementScore();
        assertEquals(0, plus.getScore());
        plus.startNextRound();
        // The first round allows 4 × 2.5 + 4 × 2 × 0.5 = 14 of progress time.
        assertEquals(4 * 2.5f + 4 * 2 * 0.5f, plus.getProgressTime(), 0.001f);

        HardGameModel hard = new HardGameModel(app, Constants.CATEGORY_FOOD);
        hard.incrementScore();
        hard.decrementScore();
        hard.decrementScore();
        assertEquals(0, hard.getScore());
        // The hard game's time after round r is (r + 1) × 2.5, for example 5.0 after the first
        // round, and it allows exactly 5 rounds.
        for (int round = 1; round <= 5; round++) {
            assertTrue(hard.shouldStartNextRound());
            hard.startNextRound();
            assertEquals((round + 1) * 2.5f, hard.getProgressTime(), 0.001f);
        }
        assertFalse(hard.shouldStartNextRound());
    }

    @Test
    public void eachGameKeepsOnlyItsBestScoreInItsOwnSlot() {
        PreferencesService preferences = PreferencesService.instance(app);
        // Slots 0, 1 and 2 hold the easy, easy-plus and hard best scores for the key "fd", each
        // seeded with 12.
        preferences.saveScore("fd", 0, 12);
        preferences.saveScore("fd", 1, 12);
        preferences.saveScore("fd", 2, 12);
        EasyGameModel easy = new EasyGameModel(app, Constants.CATEGORY_FOOD);
        easy.incrementScore();
        easy.saveScores();
        EasyGamePlusModel plus = new EasyGamePlusModel(app, Constants.CATEGORY_FOOD);
        for (int i = 0; i < 4; i++) {
            plus.incrementScore();
        }
        plus.saveScores();
        HardGameModel hard = new HardGameModel(app, Constants.CATEGORY_FOOD);
        hard.incrementScore();
        hard.saveScores();
        assertEquals(12, preferences.getScore("fd", 0));
        // Only easy-plus beats 12, with four increments giving 16. The total, 40 = 12 + 16 + 12,
        // counts these three slots, since nothing else is saved in this app.
        assertEquals(16, preferences.getScore("fd", 1));
        assertEquals(12, preferences.getScore("fd", 2));
        assertEquals(40, preferences.calculateTotalScore());
    }
}
