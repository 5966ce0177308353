/*
 * Keeps the state of the hard game: questions built by FloatQuestionFactory for GAME_HARD, and a
 * queue of five round ids, each selecting one question. Callers fill cardToAnswerMap, and the
 * model reads it to find images and card ids. prepareNextAnswer marks a new correct answer on the
 * current question. The score rises by 10 and falls by 5, and it is stored only when higher than
 * the saved one.
 */
package com.ls.utalk.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.ls.utalk.Constants;
import com.ls.utalk.games.FloatQuestionFactory;
import com.ls.utalk.games.Question;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HardGameModel implements GameModelProxy
{
	private int score;
	private int roundID;
	private Question[] questions;
	private FloatQuestionFactory factory;
	private int intCategoryID;
	private ResourceService resourceService;
	private PreferencesService preferences;
	Map<Integer, String> cardToAnswerMap;
	private Map<String, Float> audioLengthMap;
	private List<Integer> roundList;

	public HardGameModel(final Context context,
			final int intCategoryID) {
		this.intCategoryID = intCategoryID;

		resourceService = ResourceService.instance(context);
		preferences = PreferencesService.instance(context);
        int wordCount = resourceService.getWordSet(intCategoryID, 0).size();

        factory = new FloatQuestionFactory();
        questions = factory.buildQuestionSet(wordCount, Constants.GAME_HARD);
        
		initialize();
	}

	private void initialize() {
		cardToAnswerMap = new HashMap<Integer, String>();
		audioLengthMap = resourceService.getAudioLengthMap(intCategoryID,
				"m");
		roundList = new LinkedList<Integer>();
		
		roundList.add(Constants.ROUND_1);
		roundList.add(Constants.ROUND_2);
		roundList.add(Constants.ROUND_3);
		roundList.add(Constants.ROUND_4);
		roundList.add(Constants.ROUND_5);
	}
	
    public void releaseModel() {}

	public float getProgressTime() {
		// A flat 2.5 per answer; for example, six answers give 15.
		return getQuestion().getAnswerCount() * 2.5f;
	}

	public Map<Integer, String> getCardToAnswerMap() {
		return cardToAnswerMap;
	}

	public int getRoundID() {
		return roundID;
	}
	
	public void startNextRound() {
		// Rounds are taken from the head once each; check shouldStartNextRound first, since an
		// empty list throws.
		roundID = roundList.remove(0);
	}
	
	public void resetRoundID() {
		// -1 marks that no round is active; call startNextRound before getQuestion.
		roundID = -1;
	}

	/**
	 * Select next correct associated answer.
	 */
	public void prepareNextAnswer() {
		Question question = getQuestion();
		factory.selectNextRightAnswer(question);
	}

	public boolean shouldStartNextRound() {
		return roundList.size() > 0;
	}
	
	public Question getQuestion() {
		// Treats the round id as a 1-based position in the questions array.
		return questions[roundID-1];
	}

	public int getCtrlIdByAnswerId(final String answerId) {
		// Linear scan that returns -1 when no card holds the answer id.
		for (Integer key : cardToAnswerMap.keySet()) {
			String id = cardToAnswerMap.get(key);
			if(id.equals(answerId)) {
				return key;
			}
		}
		return -1;
	}

	@Override
	public Bitmap getImageForControl(final int ctrlId) {
		// The image name is the category string followed by the answer id.
		String imageId = cardToAnswerMap.get(ctrlId);
		String sCategoryID = resourceService.getCategoryId(intCategoryID);
		
		return resourceService.getImageResource(sCategoryID, 
				sCategoryID+imageId);
	}

	public int getScore() {
		return score;
	}

	public void incrementScore() {
		score += 10;
	}

	public void decrementScore() {
		// The score is floored at 0; for example, 3 minus 5 becomes 0.
		score -= 5;
		if(score < 0) score = 0;
	}
	
	public void saveScores() {
		String sCategoryID = resourceService.getCategoryId(intCategoryID);
		int savedScore = preferences.getScore(sCategoryID, Constants.GAME_HARD);
		// The stored score is only overwritten when the new score is higher.
		if(score > savedScore) {
			preferences.saveScore(sCategoryID, Constants.GAME_HARD, score);
		}
	}
}
