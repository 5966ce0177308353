/*
 * Builds a fixed set of ten questions over word ids "1" to wordCount, each with one right id and
 * three wrong ones, shuffled together. Right ids are drawn without repeats from one pool, and each
 * question draws its wrong ids from a fresh pool with the right id removed.
 */
package com.ls.utalk.games;

import com.ls.utalk.utils.CalculationUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QuestionFactory {
	public static final int NUMBER_OF_QUESTIONS = 10;
	/**
	 * EasyGameModel also uses this count as the number of wrong picks after which it moves to the
	 * next question.
	 */
	public static final int NUMBER_OF_WRONG_ANSWERS = 3;

	public Question[] buildQuestionSet(final int wordCount) {
		/* Obtain list of resources */
		List<String> resIdList = buildResourceList(wordCount);

		/* Select questions for this set */
		List<String> rightAnswerList = new ArrayList<String>();
		List<Question> questionList = new LinkedList<Question>();

		// Drawing without putting ids back gives ten distinct right ids, which requires wordCount
		// of at least ten.
		for (int i = 0; i < NUMBER_OF_QUESTIONS; i++) {
			int item = CalculationUtils.getRandomIndex(resIdList.size());
			String resId = resIdList.remove(item);
			rightAnswerList.add(resId);
		}

		/* Build questions */
		for (String resourceId : rightAnswerList) {
			Question question = buildQuestion(resourceId, wordCount);
			questionList.add(question);
		}

		return questionList.toArray(new Question[0]);
	}

	/**
	 * The fresh pool minus the right id must still hold three wrong ids, so wordCount must be at
	 * least four.
	 */
	private Question buildQuestion(final String resourceId, final int wordCount) {
		List<String> resIdList = buildResourceList(wordCount);

		boolean resourceDeleted = resIdList.remove(resourceId);

		if (!resourceDeleted) {
			throw new IllegalStateException(
					"Failed to remove resource from resource list");
		}

		/* Generate wrong answers */
		List<Answer> answerList = new LinkedList<Answer>();
		answerList.add(Answer.createRightAnswer(resourceId));
		for (int i = 0; i < NUMBER_OF_WRONG_ANSWERS; i++) {
			int item = CalculationUtils.getRandomIndex(resIdList.size());
			String wrongAnswerResId = resIdList.remove(item);
			answerList.add(Answer.createWrongAnswer(wrongAnswerResId));
		}

		/* Shuffle the list */
		shuffleAnswers(answerList);

		/* Create question */
		return new Question(answerList.toArray(new Answer[0]));
	}

	private void shuffleAnswers(final List<Answer> answerList) {
		// Each pass moves one random answer to the end of the list.
		for (int i = 0; i < 5; i++) { // amount of shufflings = 5
			int item = CalculationUtils.getRandomIndex(answerList.size());
			Answer answer = answerList.remove(item);
			answerList.add(answer);
		}
	}

	private List<String> buildResourceList(final int wordCount) {
		// Ids are 1-based strings; for example, wordCount 2 gives "1", "2".
		List<String> resIdList = new LinkedList<String>();
		for (int i = 0; i < wordCount; i++) {
			resIdList.add(String.valueOf(i + 1));
		}
		return resIdList;
	}
}
