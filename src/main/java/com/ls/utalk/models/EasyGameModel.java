/*
 * Keeps the state of the easy game: ten questions from QuestionFactory, a 1-based current question
 * number, and a map from four image slots to the current question's answer ids. It also keeps a
 * registry of picked ids, counters for shuffles, word display and wrong picks, a pool of swap ids,
 * and a score. selectNextQuestion must run before getQuestion or getIdMap, because it advances the
 * number and then rebuilds the slot map and swap pool for that question. saveScores stores the
 * score only when it beats the saved one.
 */
package com.ls.utalk.models;

import android.content.Context;

import com.ls.utalk.Constants;
import com.ls.utalk.games.Question;
import com.ls.utalk.games.QuestionFactory;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;
import com.ls.utalk.utils.CalculationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EasyGameModel {

    public static final int FIRST_QUESTION = 1;
    public static final int NUMBER_OF_QUESTIONS = 10;
    public static final int NUMBER_OF_SHUFFLE = 5;

	private String selectedImageId;
    private Question[] questions;
    /**
     * Starts at 0 and becomes a 1-based position once selectNextQuestion runs; getQuestion reads
     * questions[questionNumber-1].
     */
    private int questionNumber;
    private int wrongAnswerCounter;
    private int animationType;
    private int sequenceCounter;
    private int shuffleCount = 0;
    private Map<String, String> idMap;
    private Map<Integer, String> imageSequenceMap;
    private List<String> answerRegistry;
    private ResourceService resourceService;
    private PreferencesService preferences;
	private int categoryID;
	private int score;
	private List<Integer> swapIdList;
	private int swapID;

    public EasyGameModel(final Context context, final int theCategoryID){
    	categoryID = theCategoryID;

    	resourceService = ResourceService.instance(context);
    	preferences = PreferencesService.instance(context);
        // The word count comes from the size of word set 0 of the category.
        int wordCount = resourceService.getWordSet(theCategoryID, 0).size();

        QuestionFactory factory = new QuestionFactory();
        questions = factory.buildQuestionSet(wordCount);

        answerRegistry = new ArrayList<String>();
        idMap = new HashMap<String, String>();
        imageSequenceMap = new HashMap<Integer, String>();
        
        swapIdList = new LinkedList<Integer>();
        
        initializeWordIdMap();
    }

    private void initializeSwapIdList() {
    	swapIdList.clear();
		swapIdList.add(Constants.ID_SWAP_01_02);
		swapIdList.add(Constants.ID_SWAP_01_03);
		swapIdList.add(Constants.ID_SWAP_01_04);
		swapIdList.add(Constants.ID_SWAP_02_03);
		swapIdList.add(Constants.ID_SWAP_03_04);
		swapIdList.add(Constants.ID_SWAP_02_04);
	}

	/**
	 * Needs at least four answers, which QuestionFactory always gives: one right and three wrong.
	 */
	private void initializeMapOfIDs() { 
		Question q = questions[questionNumber-1];
       	idMap.put(Constants.ID_IMAGE_01, q.getAnswer(0).getId());
       	idMap.put(Constants.ID_IMAGE_02, q.getAnswer(1).getId());
       	idMap.put(Constants.ID_IMAGE_03, q.getAnswer(2).getId());
       	idMap.put(Constants.ID_IMAGE_04, q.getAnswer(3).getId());
    }
    
    /**
     * getSequenceImageId uses sequenceCounter as the key, so it returns null for any counter value
     * that is not one of the four IMAGE keys.
     */
    private void initializeWordIdMap() {
        imageSequenceMap.put(Constants.IMAGE_01, Constants.ID_IMAGE_01);
		imageSequenceMap.put(Constants.IMAGE_02, Constants.ID_IMAGE_02);
		imageSequenceMap.put(Constants.IMAGE_03, Constants.ID_IMAGE_03);
		imageSequenceMap.put(Constants.IMAGE_04, Constants.ID_IMAGE_04);
	}

	/**
	 * Returns the first slot key in idMap that is not in answerRegistry, or null when all are
	 * registered; HashMap order is unspecified, so the choice among several unregistered slots is
	 * not fixed.
	 */
	public String getRightCardId() {
    	for (String id : idMap.keySet()) {
			if(!answerRegistry.contains(id)) {
				return id;
			}
		}
    	return null;
    }
    
    public Map<String, String> getIdMap() {
    	return idMap;
    }

    public int getSwapID() {
    	return swapID;
    }
    
    public Question getQuestion() {
        return questions[questionNumber-1];
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(final int animationType) {
        this.animationType = animationType;
    }

    public String getSelectedImageId() {
        return selectedImageId;
    }

    public void setSelectedImageId(final String selectedImageId) {
        this.selectedImageId = selectedImageId;
    }

	public void initShuffleCounter() {
        shuffleCount = 0;
    }

    public void incrementShuffleCounter() {
        shuffleCount++;
    }

    public boolean shouldShuffle() {
        return shuffleCount < NUMBER_OF_SHUFFLE;
    }

    public void initSequenceCounter() {
        sequenceCounter = 0;
    }

    public void incrementSequenceCounter() {
        sequenceCounter++;
    }

    public String getSequenceImageId() {
        return imageSequenceMap.get(sequenceCounter);
    }

    public boolean shouldContinueWordDisplaying() {
        return sequenceCounter < 4;
    }



	/**
	 * The drawn id is removed, so no swap repeats within a question; the pool holds six ids,
	 * refilled by selectNextQuestion.
	 */
	public void generateRandomSwapID() {
		int index = CalculationUtils.getRandomIndex(swapIdList.size());
		swapID = swapIdList.get(index);
		swapIdList.remove(index);
	}


	/**
	 * True while questionNumber is 0 to 9, so selectNextQuestion can raise it to at most 10.
	 */
	public boolean shouldAskQuestion() {
		return questionNumber < NUMBER_OF_QUESTIONS;
	}


	public void resetWrongAnswerCounter() {
        wrongAnswerCounter = 0;
    }

    public void addWrongAnswer() {
        wrongAnswerCounter++;
    }

    public boolean shouldSwitchToNextQuestion() {
        // For example, after three wrong picks the counter reaches NUMBER_OF_WRONG_ANSWERS and the
        // game moves on.
        return wrongAnswerCounter >= QuestionFactory.NUMBER_OF_WRONG_ANSWERS;
    }

	public void addAnswer(final String answerID) {
		answerRegistry.add(answerID);
	}

	public boolean wasAnswerSelected(final String answerID) {
		return answerRegistry.contains(answerID);
	}

	public void resetAnswerRegistry() {
		answerRegistry.clear();
	}

	/**
	 * The increment must come first because initializeMapOfIDs reads the question at
	 * questionNumber-1.
	 */
	public void selectNextQuestion() {
		questionNumber++;
		
        initializeMapOfIDs();
		initializeSwapIdList();
    }

	public int getScore() {
		return score;
	}

	/**
	 * Each right pick adds 5, each wrong one takes 1, and the score is floored at 0; for example,
	 * 5 followed by six wrong picks ends at 0.
	 */
	public void incrementScore() {
		score += 5;
	}
	
	public void decrementScore() {
		score--;
		if(score < 0) score = 0;
	}

	public void saveScores() {
		String sCategoryID = resourceService.getCategoryId(categoryID);
		int savedScore = preferences.getScore(sCategoryID, Constants.GAME_EASY);
		// The stored score is only overwritten when the new score is higher.
		if(score > savedScore) {
			preferences.saveScore(sCategoryID, Constants.GAME_EASY, score);
		}
	}
}
