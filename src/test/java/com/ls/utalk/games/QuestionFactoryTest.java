/*
 * Checks the random question sets built by QuestionFactory for the easy game and by
 * FloatQuestionFactory for the round games, over 50 runs each so that a lucky shuffle cannot hide
 * a fault. Every question must have distinct cards with ids from 1 to 10 and exactly one correct
 * card. The right words within a set must not repeat. The round games grow by one card per round.
 * Picking the next right answer must move to a different unanswered card, and must throw once
 * fewer than two unanswered cards remain.
 */
package com.ls.utalk.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ls.utalk.Constants;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class QuestionFactoryTest {

    @Test
    public void easyGameAsksTenDifferentWordsWithFourDifferentCards() {
        for (int run = 0; run < 50; run++) {
            Question[] questions = new QuestionFactory().buildQuestionSet(10);
            assertEquals(10, questions.length);
            Set<String> rightWords = new HashSet<String>();
            for (Question question : questions) {
                assertEquals(4, question.getAnswerCount());
                assertDistinctWithOneRight(question);
                assertTrue(rightWords.add(question.getRightAnswer().getId()));
            }
        }
    }

    @Test
    public void roundGamesGrowTheirCardSetsRoundByRound() {
        for (int run = 0; run < 50; run++) {
            Question[] plus = new FloatQuestionFactory().buildQuestionSet(10, Constants.GAME_EASY_PLUS);
            Question[] hard = new FloatQuestionFactory().buildQuestionSet(10, Constants.GAME_HARD);
            Set<String> rightWords = new HashSet<String>();
            for (int round = 0; round < 5; round++) {
                // Over rounds 0 to 4, the easy-plus game has 4 to 8 cards and the hard game has 2
                // to 6; only the easy-plus right words are checked for repeats.
                assertEquals(4 + round, plus[round].getAnswerCount());
                assertEquals(2 + round, hard[round].getAnswerCount());
                assertDistinctWithOneRight(plus[round]);
                assertDistinctWithOneRight(hard[round]);
                assertTrue(rightWords.add(plus[round].getRightAnswer().getId()));
            }
        }
        try {
            // The easy mode is not a round game, so the round factory must reject it.
            new FloatQuestionFactory().buildQuestionSet(10, Constants.GAME_EASY);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void nextRightAnswerIsAnUnansweredCardUntilFewerThanTwoRemain() {
        FloatQuestionFactory factory = new FloatQuestionFactory();
        for (int run = 0; run < 50; run++) {
            // Round 2 of the hard game has 4 cards. Marking the right card answered leaves 3, then
            // 2, with a new pick after each; the third mark leaves 1, which ends the loop, and the
            // next pick must throw IllegalStateException.
            Question question = factory.buildQuestionSet(10, Constants.GAME_HARD)[2];
            while (question.getUnansweredCount() >= 2) {
                Answer right = question.getRightAnswer();
                right.setAnswered(true);
                right.setCorrect(false);
                if (question.getUnansweredCount() < 2) {
                    break;
                }
                factory.selectNextRightAnswer(question);
                assertFalse(question.getRightAnswer().isAnswered());
                assertNotEquals(right, question.getRightAnswer());
            }
            try {
                factory.selectNextRightAnswer(question);
                fail();
            } catch (IllegalStateException expected) {
            }
        }
    }

    private static void assertDistinctWithOneRight(Question question) {
        Set<String> ids = new HashSet<String>();
        int right = 0;
        for (int i = 0; i < question.getAnswerCount(); i++) {
            Answer answer = question.getAnswer(i);
            assertTrue(ids.add(answer.getId()));
            // Ids are numeric strings within 1 to 10, the word count passed to buildQuestionSet.
            assertTrue(Integer.parseInt(answer.getId()) >= 1 && Integer.parseInt(answer.getId()) <= 10);
            right += answer.isCorrect() ? 1 : 0;
        }
        assertEquals(1, right);
    }
}
