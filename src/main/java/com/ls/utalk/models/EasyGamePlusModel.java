/*
 * Keeps the state of the easy-plus game: questions built by FloatQuestionFactory for
 * GAME_EASY_PLUS, and a queue of five round ids, each round id selecting one question. Callers
 * fill cardToAnswerMap and widgetMap, and the model reads them to find images and card ids.
 * prepareNextAnswer marks a new correct answer on the current question. The score is kept in
 * memory and stored only when higher than the saved one.
 */
package com.ls.utalk.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.ls.utalk.Constants;
import com.ls.utalk.games.Answer;
import com.ls.utalk.games.FloatQuestionFactory;
import com.ls.utalk.games.Question;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;
import com.ls.utalk.views.CardHolderWidget;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EasyGamePlusModel implements GameModelProxy
{
	private int score;
	private int roundID;
	private Question[] questions;
	private FloatQuestionFactory factory;
	private int intCategoryID;
	private ResourceService resourceService;
	private PreferencesService preferences;
	private Map<Integer, CardHolderWidget> widgetMap;
	/**
	 * Maps card control ids to answer ids; getImageForControl and getCtrlIdByAnswerId read it.
	 */
	Map<Integer, String> cardToAnswerMap;
	private Map<String, Float> audioLengthMap;
	private List<Integer> roundList;

	public EasyGamePlusModel(final Context context,
			final int intCategoryID) {
		this.intCategoryID = intCategoryID;

		resourceService = ResourceService.instance(context);
		preferences = PreferencesService.instance(context);
        int wordCount = resourceService.getWordSet(intCategoryID, 0).size();

        factory = new FloatQuestionFactory();
        questions = factory.buildQuestionSet(wordCount, Constants.GAME_EASY_PLUS);
        
		initialize();
	}

	private void initialize() {
		cardToAnswerMap = new HashMap<Integer, String>();
		widgetMap = new HashMap<Integer, CardHolderWidget>();
		// Keys are "m" plus the category string plus an answer id, the same form getProgressTime
		// builds.
		audioLengthMap = resourceService.getAudioLengthMap(intCategoryID,
				"m");
		roundList = new LinkedList<Integer>();
		
		roundList.add(Constants.ROUND_1);
		roundList.add(Constants.ROUND_2);
		roundList.add(Constants.ROUND_3);
		roundList.add(Constants.ROUND_4);
		roundList.add(Constants.ROUND_5);
	}
	
	public CardHolderWidget getCardWidgetByID(final int theCtrlID) {
		return widgetMap.get(theCtrlID);
	}

	public Map<Integer, CardHolderWidget> getWidgetMap() {
		return widgetMap;
	}
    
    public void releaseModel() {}

	public float getProgressTime() {
		String sCategoryID = resourceService.getCategoryId(intCategoryID);

		Question question = getQuestion();
		// Starts at 2.5 per answer and adds twice each answer's audio length; for example, four
		// answers of length 1.0 give 10 + 8 = 18. A missing audio key fails when unboxing the
		// null.
		float time   = question.getAnswerCount() * 2.5f; 
		/* Add twice the audio length of every answer */
		for (int i = 0; i < question.getAnswerCount(); i++) {
			Answer answer = question.getAnswer(i);
			String audioKey = "m" + sCategoryID + answer.getId();
			float sampleLength = audioLengthMap.get(audioKey).floatValue();
			time += 2 * sampleLength;
		}
		return time;
	}

	public Map<Integer, String> getCardToAnswerMap() {
		return cardToAnswerMap;
	}

	public int getRoundID() {
		return roundID;
	}
	
	public void startNextRound() {
		// Removing the head runs the rounds once each in list order; check shouldStartNextRound
		// first, since removing from an empty list throws.
		roundID = roundList.remove(0);
	}
	
	public void resetRoundID() {
		// -1 marks that no round is active, so getQuestion must not be called until startNextRound
		// has run.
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

	public int getCtrlIdByAnswerId(final String theAnswerId) {
		// Linear scan that returns -1 when no card holds the answer id.
		for (Integer key : cardToAnswerMap.keySet()) {
			String id = cardToAnswerMap.get(key);
			if(id.equals(theAnswerId)) {
				return key;
			}
		}
		return -1;
	}

	@Override
	public Bitmap getImageForControl(final int ctrlId) {
		// The image name is the category string followed by the answer id; for example, category
		// "c" and id "3" give "c3".
		String imageId = cardToAnswerMap.get(ctrlId);
		String sCategoryID = resourceService.getCategoryId(intCategoryID);
		
		return resourceService.getImageResource(sCategoryID, 
				sCategoryID+imageId);
	}

	public int getScore() {
		return score;
	}

	public void incrementScore() {
		// Right picks add 4 and wrong ones take 2, floored at 0; for example, a score of 1 drops
		// to 0.
		score += 4;
	}

	public void decrementScore() {
		score -= 2;
		if(score < 0) score = 0;
	}
	
	public void saveScores() {
		String sCategoryID = resourceService.getCategoryId(intCategoryID);
		int savedScore = preferences.getScore(sCategoryID, Constants.GAME_EASY_PLUS);
		if(score > savedScore) {
			preferences.saveScore(sCategoryID, Constants.GAME_EASY_PLUS, score);
		}
	}
}
