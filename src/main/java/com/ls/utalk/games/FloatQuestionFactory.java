/*
 * Builds sets of multiple-choice questions whose answers are word resource ids "1" to wordCount,
 * with the number of questions and the options per question taken from the game type's
 * answer-count array. buildQuestionSet first draws one distinct right id per question from a
 * shrinking pool. It then calls buildQuestion for each id, which draws wrong ids from a fresh pool
 * and shuffles them with the right one. Later, selectNextRightAnswer marks a random unanswered
 * answer of an existing question as correct, so one question can serve several rounds of
 * answering.
 */
package com.ls.utalk.games;

import com.ls.utalk.Constants;
import com.ls.utalk.utils.CalculationUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FloatQuestionFactory {

	public Question[] buildQuestionSet(final int wordCount, final int gameType) {
		/* Obtain list of resources */
		ArrayList<String> resIdList = buildResourceList(wordCount);

		/* Select questions for this set */
		List<String> rightAnswerList = new ArrayList<String>();
        ArrayList<Question> questionList = new ArrayList<Question>();
        
        /* Get number of answer options depending on game type */
        int[] answerCounts = getAnswerCountsByType(gameType);
        
		// One right id is drawn per entry of answerCounts, and removing it from the pool keeps
		// right ids distinct, so wordCount must be at least answerCounts.length.
		for (int i = 0; i < answerCounts.length; i++) {
			int item = CalculationUtils.getRandomIndex(resIdList.size());
			String resId = resIdList.remove(item);
			rightAnswerList.add(resId);
		}

		/* Build questions */
		int index = 0;
		for (String resourceId : rightAnswerList) {
			// index is raised before use, so the nth right id is paired with answerCounts[n-1];
			// for example, the first id uses answerCounts[0].
			index++;
			Question question = buildQuestion(resourceId, wordCount,
					answerCounts[index - 1]);
			questionList.add(question);
		}

        return questionList.toArray(new Question[0]);
    }

	/**
	 * Only answers not yet answered are candidates, and at least two must remain or this throws;
	 * the chosen one is flagged correct in place on the question.
	 */
	public void selectNextRightAnswer(final Question question) {
		/* Collect ids of all counterparts */
		ArrayList<String> idList = new ArrayList<String>();
		for (int i=0; i<question.getAnswerCount(); i++) {
			Answer answer = question.getAnswer(i);
			if (!answer.isAnswered()) {
				idList.add(answer.getId());
			}
		}
		
		/* Are there more questions at all */
		if (idList.size() < 2) {
			throw new IllegalStateException("Non-answered questions should be more than 2");
		}
		
		/* Select next right answer (generate random ID) */
		int nextRightAnswerIndex = CalculationUtils.getRandomIndex(idList.size());
		String answerId = idList.get(nextRightAnswerIndex);
		
		/* Inform model that selected answer is correct */
		Answer answer = question.getAnswerById(answerId);
		
		// getAnswerById returns null when no answer has the id, which is turned into an exception
		// here.
		if(answer == null) {
			throw new IllegalStateException("Failed to find answer by ID : " + answerId);
		}
		
		answer.setCorrect(true);
	}
	
	/**
	 * Only GAME_EASY_PLUS and GAME_HARD are known game types; anything else throws.
	 */
	private int[] getAnswerCountsByType(final int gameType) {
		int[] counts;
		
		switch(gameType) {
			case Constants.GAME_EASY_PLUS:
				// The constant array itself is returned rather than a copy, so callers must not
				// modify it.
				counts = Constants.EGP_ANSWER_COUNTS;
				break;
				
			case Constants.GAME_HARD:
				counts = Constants.HG_ANSWER_COUNTS;
				break;
				
			default:
				throw new IllegalArgumentException("Unsupported game type : " + gameType); 
		}
		
		return counts;
	}
	
	private Question buildQuestion(final String resourceId,
			final int wordCount, final int answerCount) {
		// Each question gets a fresh full pool, so wrong ids may repeat across questions but not
		// within one, and removing the right id keeps it out of the wrong answers; answerCount
		// must not exceed wordCount.
		List<String> resIdList = buildResourceList(wordCount);

		boolean resourceDeleted = resIdList.remove(resourceId);

		if (!resourceDeleted) {
			throw new IllegalStateException(
					"Failed to remove resource from resource list");
		}

		/* Generate wrong answers */
		List<Answer> answerList = new LinkedList<Answer>();
		answerList.add(Answer.createRightAnswer(resourceId));
		for (int i = 0; i < answerCount - 1; i++) {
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
		// Each of the five passes moves one randomly chosen answer to the end of the list, which
		// mixes the right answer in among the wrong ones.
		for (int i = 0; i < 5; i++) { // amount of shufflings = 5
			int item = CalculationUtils.getRandomIndex(answerList.size());
			Answer answer = answerList.remove(item);
			answerList.add(answer);
		}
	}

	/**
	 * Ids are 1-based decimal strings; for example, wordCount 3 gives "1", "2", "3".
	 */
	private ArrayList<String> buildResourceList(final int wordCount) {
		ArrayList<String> resIdList = new ArrayList<String>();
		for (int i = 0; i < wordCount; i++) {
			resIdList.add(String.valueOf(i + 1));
		}
		return resIdList;
	}
}
