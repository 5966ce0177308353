/*
 * Runs one hard-game session as a chain of callbacks. Each round builds its card layout, reveals
 * the cards through a per-round animation, ticks a dial to 270 degrees, covers the cards and
 * speaks the target word, then waits for picks. Each animation-end or MediaPlayer completion
 * listener calls a notify method, which starts the next step, so play moves on only when the
 * previous sound or animation finishes. The model holds the question, round id, score and
 * card-to-answer map that every step reads. A right pick removes its card and asks for the next
 * word; a wrong pick shakes the card, speaks the picked word, turns the card back and repeats the
 * target word.
 */
package com.ls.utalk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls.utalk.animations.egplus.RevealAnimationFactory;
import com.ls.utalk.animations.egplus.RevealCardsAnimation;
import com.ls.utalk.games.Answer;
import com.ls.utalk.games.Question;
import com.ls.utalk.interfaces.IEasyGamePlusListenerFactory;
import com.ls.utalk.models.HardGameModel;
import com.ls.utalk.models.rounds.RoundFactory;
import com.ls.utalk.models.rounds.RoundHandler;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;
import com.ls.utalk.ui.ScoreBoard;
import com.ls.utalk.utils.MediaUtil;
import com.ls.utalk.utils.SoundUtil;
import com.ls.utalk.views.CardHolderWidget;
import com.ls.utalk.views.HardGameProgressView;

import java.util.Map;

/**
 * Activity for the hard game. Each round reveals cards one by one, then runs a 270-degree progress
 * timer. When the timer ends the cards are covered and the right word is spoken. The player then
 * picks cards until fewer than two unanswered remain. Cards accept clicks only while cardsEnabled
 * is true. Each spoken prompt that completes sets it, and each accepted click clears it. A replay
 * that a click cuts into leaves it cleared.
 */
public class HardGame extends Activity implements IEasyGamePlusListenerFactory {
	
	/**
	 * Category id read from the launching intent; it selects the model's content.
	 */
	private int intCategoryID;
	/**
	 * Category key from ResourceService, passed with each word id to MediaUtil to find this
	 * category's audio.
	 */
	private String strCategoryID;
	
	private HardGameModel model;
	
	/**
	 * Delay between dial ticks in milliseconds, recomputed from the model each time the timer
	 * starts.
	 */
	private long sleepTime = 0;
	/**
	 * Dial position in degrees, from 0 to 270, copied into progressView.angle on each tick.
	 */
	private int progressAngle = 0;
	
	private boolean cardsEnabled = false;
	/**
	 * Set when the player touches the dial to hear the word again. A card click clears it, so that
	 * replay's completion does not enable the cards.
	 */
	private boolean replayingRightAnswer = false;
	
	/**
	 * These listeners hold no per-call state, so one instance of each is reused every round. The
	 * wrong-answer listener is built per call because it carries the picked answer id.
	 */
	private CardRevealAnimationListener cardRevealAnimationListener;
	private DeclareRightAnswerListener declareRightAnswerListener;
	private SayRightAnswerListener sayRightAnswerListener;
	private SayAgainRightAnswerListener sayAgainRightAnswerListener;
	private SayYesAnswerListener sayYesAnswerListener;
	
	private LinearLayout imageSetContainer;
	private TextView scoreLabel;
	private HardGameProgressView progressView;
	/**
	 * Both maps are keyed by the id from model.getRoundID() and give each round its own card
	 * layout and reveal sequence.
	 */
	private Map<Integer, RevealCardsAnimation> revealAnimationMap;
	private Map<Integer, RoundHandler> roundHandlerMap;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_hard_game);
        
        // Order matters: initializeModel finds the card container the round handlers need, and
        // initializeWidgets binds scoreLabel and progressView, which startNextRound uses straight
        // away.
        initializeModel();
        initializeWidgets();
        fillWidgets();
        
        startNextRound();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result;
		
		// The back key goes through closeGame like the on-screen back button, so scores are saved
		// and RESULT_OK is returned. Returning true skips the default back handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			closeGame();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	private void initializeModel() {
		
		// Throws IllegalStateException when the intent has no category extra, so the activity
		// fails inside onCreate.
		intCategoryID = getCategoryID();
		strCategoryID = ResourceService.instance(this).getCategoryId(intCategoryID);
		model = new HardGameModel(this, intCategoryID);
		
		imageSetContainer = (LinearLayout)findViewById(R.id.image_set_container);
		
		roundHandlerMap = RoundFactory.createForHardGame(this, imageSetContainer);
		revealAnimationMap = RevealAnimationFactory.createForHardGame(this);
		
		cardRevealAnimationListener = new CardRevealAnimationListener();
		declareRightAnswerListener = new DeclareRightAnswerListener();
		sayRightAnswerListener = new SayRightAnswerListener();
		sayAgainRightAnswerListener = new SayAgainRightAnswerListener();
		sayYesAnswerListener = new SayYesAnswerListener();
	}
	
	private void initializeWidgets() {
		
		ResourceService rs = ResourceService.instance(this);
		
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setText(rs.getCategoryName(getCategoryID()));
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeGame();
			}
		});
		
		TextView labelTitle = (TextView) findViewById(R.id.label_view_title);
        labelTitle.setText(rs.getTextResource(Constants.RES_HARD_GAME));
        
        scoreLabel = (TextView) findViewById(R.id.label_hardgame_score);
		
		progressView = (HardGameProgressView) findViewById(R.id.view_progress);
		// Once the cards are covered and enabled, the dial also works as a replay button.
		// Returning false leaves the touch unconsumed.
		progressView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result;
				
				// STATE_PROGRESS: waiting for the cards to be revealed
				if (HardGameProgressView.STATE_PROGRESS == progressView.getState()) {
					result = false;
				} else if (!cardsEnabled) {
					result = false;
				} else if (MotionEvent.ACTION_DOWN == event.getAction()) {
					progressView.setClicked(true);
					sayAgainRightAnswer();
					result = true;
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					progressView.setClicked(false);
					result = true;
				} else if (MotionEvent.ACTION_OUTSIDE == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					progressView.setClicked(false);
					result = true;
				} else {
					result = false;
				}
				
				return result;				
			}
		});
	}
	
	private void fillWidgets() {
		//do nothing
	}
	
	private void closeGame() {
		// Scores are saved before finish() on both exit paths, the back key and the back button.
		model.saveScores();
		setResult(RESULT_OK);
		finish();
	}
	
	private void startProgressAnimation() {
		
		progressView.angle = 0;
		progressAngle = 0;
		// Spreads 270 ticks over the model's progress time. For a progress time of 9, 9 * 1000 /
		// 270 truncates to 33 ms per degree, so the dial fills in about 8.9 seconds.
		sleepTime = (long)(model.getProgressTime() * 1000 / 270);
		
		// The round id is captured so a tick posted in an earlier round stops its chain instead of
		// moving the new round's dial. Without the check, two chains could run at once after a
		// round change. A closed game stops the chain too.
		final int roundID = model.getRoundID();
		progressView.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	if (roundID == model.getRoundID() && !isFinishing()) {
		    		// The first post has no delay, so the ticks raise the angle from 1 to 270. The
		    		// run after the angle reaches 270 ends the timer, which makes 271 runs per
		    		// round.
		    		if (progressAngle < 270) {
			    		progressAngle += 1;
			    		progressView.angle = progressAngle;
			    		progressView.invalidate();
			    		
			    		progressView.postDelayed(this, sleepTime);
			    	} else {
			    		notifyTimeFinished();
			    	}	
		    	}
		    }
		}, 0);
	}
	
	private void changeProgressState() {
		progressView.setState(HardGameProgressView.STATE_GAME);
	}
	
	private void startHideAnimation() {
		
		Question question = model.getQuestion();
		
		for (int index = 0; index < question.getAnswerCount(); index++) {
			
			Answer answer = question.getAnswer(index);
			int ctrlId = model.getCtrlIdByAnswerId(answer.getId());
			View view = findViewById(ctrlId);
			
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.spread);
			
			// Only the last card's listener moves the game on, so the right answer is declared
			// once per round. The other cards just turn to their backs.
			if (index == (question.getAnswerCount() - 1)) {
				animation.setAnimationListener(new CoverLastCardAnimationListener(view));
			} else {
				animation.setAnimationListener(new CoverCardAnimationListener(view));
			}
			
			view.startAnimation(animation);
		}
	}
	
	private void startNextRound() {
		
		// Refreshed first so the final score shows even when the game ends here.
		refreshScore();
		
		if (!model.shouldStartNextRound()) {
			notifyGameOver();
		} else {
			// STATE_PROGRESS makes the progress view ignore touches while the new round's cards
			// are revealed.
			progressView.setState(HardGameProgressView.STATE_PROGRESS);
			
			// The model advances before the round id is read, so the maps below are looked up for
			// the new round.
			model.startNextRound();
			int roundId = model.getRoundID();
			
			// The dial is cleared here as well as in startProgressAnimation, so it shows empty
			// while the cards are revealed.
			progressView.angle = 0;
			progressAngle = 0;
			
			progressView.invalidate();
			
			// Round 1 starts without the highlight animation on the dial.
			if (model.getRoundID() != Constants.ROUND_1) {
	    		progressView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.egplus_highlight_progress));
	    	}
			
			RoundHandler handler = roundHandlerMap.get(roundId);
			handler.createLayout();
			
			// CardClickListener later uses the map filled here to turn a clicked control id into
			// an answer id.
			handler.initCardToAnswerMap(model.getCardToAnswerMap(), model.getQuestion());
			// This activity is the listener factory, so each card gets its listener from
			// createCardClickListener.
			handler.attachClickListeners(this);
			
			RevealCardsAnimation animation = revealAnimationMap.get(roundId);
			// Starts the reveal chain. CardRevealAnimationListener calls revealNext again until
			// the controller says to stop, then starts the timer.
			animation.revealNext(cardRevealAnimationListener, model);
		}
	}
	
	private void notifyGameOver() {
		findViewById(R.id.LinearLayout_score).setVisibility(View.VISIBLE);
		model.resetRoundID();
		
		// The score board is built in the same container that held the round's cards.
		ScoreBoard scoreBoard = new ScoreBoard(this, imageSetContainer, Constants.GAME_HARD);
		scoreBoard.createLayout();
		scoreBoard.setScore(model.getScore());
		
		// The board and the congratulation check are given the same game type so they agree on
		// the game.
		if (ScoreBoard.shouldCongratulate(Constants.GAME_HARD, model.getScore())) {
			MediaUtil.playWelldone(this);
		}
	}
	
	/**
	 * Runs when the dial reaches 270. STATE_GAME lets the dial take replay touches, and then the
	 * cards are covered.
	 */
	private void notifyTimeFinished() {
		changeProgressState();
		startHideAnimation();
	}
	
	private void notifyCardsCovered() {
		declareRightAnswer();
	}
	
	private void notifyRevealFinished() {
		startProgressAnimation();
	}
	
	/**
	 * The label now shows the increment made at click time. The completion of "yes" then closes
	 * the right card.
	 */
	private void notifyRightCardRevealed() {
		refreshScore();
		sayYes();
	}
	
	/**
	 * The card shakes while the picked word is spoken, and the device vibrates only if that
	 * preference is on. The cards stay disabled until the target word has been said again.
	 */
	private void notifyWrongCardRevealed(String answerId) {
		refreshScore();
		
		doShakeWrongCard(answerId);
		sayWrongAnswer(answerId);
		
		PreferencesService ps = PreferencesService.instance(HardGame.this);
		if (ps.getVibrationState()) {
			SoundUtil.vibrate(HardGame.this);
		}
	}
	
	/**
	 * Cards are enabled only by these sound completions, after the target word has finished
	 * playing.
	 */
	private void notifyRightAnswerDeclared() {
		enableCards();
	}
	
	private void notifyRightAnswerSaid() {
		enableCards();
	}
	
	private void notifyRightAnswerRepeated() {
		// Without this check, a replay that ends after a pick would enable the cards while that
		// pick's reveal and sounds are still running.
		if (replayingRightAnswer) {
			enableCards();
		}
	}
	
	/**
	 * After the picked word is spoken, the wrong card flips back to its card back and the target
	 * word is repeated; that sound's completion enables the cards again.
	 */
	private void notifyWrongAnswerSaid(String answerId) {
		int ctrlId = model.getCtrlIdByAnswerId(answerId);
		View view = findViewById(ctrlId);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.spread);
		animation.setAnimationListener(new CardTurnBackAnimationListener(view));
		
		view.startAnimation(animation);
		sayRightAnswer();
	}
	
	private void notifyYesAnswerSaid() {
		doCloseRightAnswerCard();
	}
	
	private void declareRightAnswer() {
		Question question = model.getQuestion();
		
		// The right answer's id also serves as the audio number of its male-voice recording.
		String audioNumber = question.getRightAnswer().getId();
		MediaUtil.playMaleWord(HardGame.this, strCategoryID, audioNumber, declareRightAnswerListener);
	}
	
	private void sayRightAnswer() {
		Question question = model.getQuestion();
		
		String audioNumber = question.getRightAnswer().getId();
		MediaUtil.playMaleWord(HardGame.this, strCategoryID, audioNumber, sayRightAnswerListener);
	}
	
	/**
	 * The wrong card's own answer id is spoken, in the female voice.
	 */
	private void sayWrongAnswer(String audioNumber) {
		MediaUtil.playFemaleWord(HardGame.this, strCategoryID, audioNumber, new SayWrongAnswerListener(audioNumber));
	}
	
	private void sayYes() {
		MediaUtil.playFemaleYes(HardGame.this, sayYesAnswerListener);
	}
	
	private void sayAgainRightAnswer() {
		// The flag is set before the sound starts, so its completion can tell whether a click cut
		// in.
		replayingRightAnswer = true;
		Question question = model.getQuestion();
		
		String audioNumber = question.getRightAnswer().getId();
		MediaUtil.playMaleWord(HardGame.this, strCategoryID, audioNumber, sayAgainRightAnswerListener);
	}
	
	private void doRevealCoveredCard(String answerId, boolean isCorrect) {
		int id = model.getCtrlIdByAnswerId(answerId);
		View view = findViewById(id);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.spread);
		animation.setAnimationListener(new RevealCoveredCardAnimation(answerId, isCorrect));
		
		view.startAnimation(animation);
	}
	
	private void doShakeWrongCard(String answerId) {
		int id = model.getCtrlIdByAnswerId(answerId);
		View view = findViewById(id);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
		view.startAnimation(animation);
	}
	
	/**
	 * Reached after a right pick. The right answer is marked answered, so later clicks on that
	 * card are ignored, and its card disappears.
	 */
	private void doCloseRightAnswerCard() {
		Question question = model.getQuestion();
		Answer answer = question.getRightAnswer();
		
		answer.setAnswered(true);
		answer.setCorrect(false);
		
		int id = model.getCtrlIdByAnswerId(answer.getId());
		final View view = findViewById(id);
		
		Animation disappearAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear);
		disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				//do nothing
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				//do nothing
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				((CardHolderWidget)view).setImageDrawable(null);
				
				Question question = model.getQuestion();
				// Fewer than two unanswered cards ends the round, so the last card never needs a
				// pick. With four cards, the round ends once three have been closed.
				if (question.getUnansweredCount() < 2) {
					startNextRound();
				} else {
					// Otherwise the model picks the next target, which is then spoken; its
					// completion enables the cards.
					model.prepareNextAnswer();
					sayRightAnswer();
				}
			}
		});
		view.startAnimation(disappearAnimation);
	}
	
	private void refreshScore() {
		int score = model.getScore();
		scoreLabel.setText(Integer.toString(score));
	}
	
	private int getCategoryID() {
		int categoryId = getIntent().getIntExtra(Constants.PARAMETER_ID_CATEGORY, Constants.UNKNOWN_ID);
		
		if (Constants.UNKNOWN_ID == categoryId) {
			throw new IllegalStateException("Uninitialized category ID in activity selector");
		}
		
		return categoryId;
	}
	
	public void enableCards() {
		cardsEnabled = true;
	}
	
	public void disableCards() {
		cardsEnabled = false;
	}
	
	@Override
	public View.OnClickListener createCardClickListener(int ctrlId) {
		return new CardClickListener(ctrlId);
	}
	
	/**
	 * Used for every card except the last: it swaps in the card back and sets the turn-show
	 * animation without moving the game on.
	 */
	private class CoverCardAnimationListener implements Animation.AnimationListener {
		
		private CardHolderWidget view;
		
		public CoverCardAnimationListener(View view) {
			this.view = (CardHolderWidget)view;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			Animation turnShowAnimation = AnimationUtils.loadAnimation(HardGame.this, R.anim.turn_show);
			
			view.setImageResource(R.drawable.card_back_large);
			view.setAnimation(turnShowAnimation);
		}
	}
	
	/**
	 * Works like CoverCardAnimationListener but also starts the declaration of the right answer.
	 * startHideAnimation attaches it only to the last card.
	 */
	private class CoverLastCardAnimationListener implements Animation.AnimationListener {
		
		private CardHolderWidget view;
		
		public CoverLastCardAnimationListener(View view) {
			this.view = (CardHolderWidget)view;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			Animation turnShowAnimation = AnimationUtils.loadAnimation(HardGame.this, R.anim.turn_show);
			
			view.setImageResource(R.drawable.card_back_large);
			view.setAnimation(turnShowAnimation);
			
			notifyCardsCovered();
		}
	}
	
	/**
	 * After a wrong card's spread animation, puts the card back image on it. Unlike the cover
	 * listeners, it sets no follow-up animation.
	 */
	private class CardTurnBackAnimationListener implements Animation.AnimationListener {
		
		private CardHolderWidget view;
		
		public CardTurnBackAnimationListener(View view) {
			this.view = (CardHolderWidget)view;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			view.setImageResource(R.drawable.card_back_large);
		}
	}
	
	/**
	 * Ends a pick: shows the card's image from the model, then branches on whether it was the
	 * right card.
	 */
	private class RevealCoveredCardAnimation implements Animation.AnimationListener {
		
		private String answerId;
		private boolean isCorrect;
		
		public RevealCoveredCardAnimation(String answerId, boolean isCorrect) {
			this.isCorrect = isCorrect;
			this.answerId = answerId;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			int id = model.getCtrlIdByAnswerId(answerId);
			CardHolderWidget view = (CardHolderWidget)findViewById(id);
			view.setImageBitmap(model.getImageForControl(id));
			
			if (isCorrect) {
				notifyRightCardRevealed();
			} else {
				notifyWrongCardRevealed(answerId);
			}
		}
	}
	
	/**
	 * One instance serves every reveal step of a round and looks up the current round's controller
	 * each time.
	 */
	private class CardRevealAnimationListener implements Animation.AnimationListener {
		
		@Override
		public void onAnimationStart(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			//do nothing
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			int roundId = model.getRoundID();
			
			RevealCardsAnimation animationController = revealAnimationMap.get(roundId);
			if (animationController.shouldContinue()) {
				animationController.revealNext(this, model);
			} else {
				notifyRevealFinished();
			}
		}
	}
	
	/**
	 * Ignores clicks while the cards are disabled, and clicks on cards already answered. An
	 * ignored click leaves the cards enabled.
	 */
	private class CardClickListener implements View.OnClickListener {
		
		private int ctrlId;
		
		public CardClickListener(int ctrlId) {
			this.ctrlId = ctrlId;
		}
		
		@Override
		public void onClick(View v) {
			if (cardsEnabled) {
				
				String answerId = model.getCardToAnswerMap().get(ctrlId);
				Answer answer = model.getQuestion().getAnswerById(answerId);
				
				if (!answer.isAnswered()) {
					// Disabled before any sound or animation starts, so a second click cannot
					// score twice during this pick.
					disableCards();
					replayingRightAnswer = false;
					
					if (answer.isCorrect()) {
						// The score changes at click time, before the reveal; the label is
						// refreshed once the reveal ends.
						model.incrementScore();
					} else {
						model.decrementScore();
					}
					
					doRevealCoveredCard(answer.getId(), answer.isCorrect());
				}
			}
		}			
	}
	
	/**
	 * Completion of the word spoken after the cards are covered; it is what first enables the
	 * cards in a round.
	 */
	private class DeclareRightAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			notifyRightAnswerDeclared();
		}
		
	}
	
	private class SayRightAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			notifyRightAnswerSaid();
		}
	}
	
	private class SayAgainRightAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			notifyRightAnswerRepeated();
		}
	}
	
	/**
	 * Carries the picked answer id so that card can be turned back once its word is spoken.
	 */
	private class SayWrongAnswerListener implements MediaPlayer.OnCompletionListener {
		
		private String answerId;
		
		public SayWrongAnswerListener(String answerId) {
			this.answerId = answerId;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			notifyWrongAnswerSaid(answerId);
		}
	}
	
	/**
	 * Completion of "yes" after a right pick; it closes the right card.
	 */
	private class SayYesAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			notifyYesAnswerSaid();
		}
	}
}
