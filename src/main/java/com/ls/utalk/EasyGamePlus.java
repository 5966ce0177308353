/*
 * Runs a timed word-and-picture round game: each round lays out cards, reveals them one by one,
 * plays the target word, then lets the player tap cards while a 270-step progress arc fills.
 * Control moves mostly through callbacks: reveal animations lead to declareRightAnswer, and each
 * audio completion listener calls a notify method that either re-enables cards or plays the next
 * word. StateHolder is the shared gate: cards accept taps only while enabled, and completions act
 * only while time remains. When the arc is full, the remaining cards close and the next round
 * starts, until the model reports the game is over. onCreate must build the model before the
 * widgets and the first round, because those steps read the fields the model setup fills.
 */
package com.ls.utalk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls.utalk.animations.egplus.RevealAnimationFactory;
import com.ls.utalk.animations.egplus.RevealCardsAnimation;
import com.ls.utalk.games.Answer;
import com.ls.utalk.games.Question;
import com.ls.utalk.interfaces.IEasyGamePlusListenerFactory;
import com.ls.utalk.models.EasyGamePlusModel;
import com.ls.utalk.models.rounds.RoundFactory;
import com.ls.utalk.models.rounds.RoundHandler;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;
import com.ls.utalk.ui.ScoreBoard;
import com.ls.utalk.utils.MediaUtil;
import com.ls.utalk.utils.SoundUtil;
import com.ls.utalk.views.CardHolderWidget;
import com.ls.utalk.views.ProgressView;

import java.util.Map;

public class EasyGamePlus extends Activity implements IEasyGamePlusListenerFactory
{
	private final static String TAG = EasyGamePlus.class.getSimpleName();

	/**
	 * Control fields
	 */
	private EasyGamePlusModel model;
	/**
	 * Keyed by round ID; each round's handler builds that round's card layout and wires card
	 * clicks back through createCardClickListener.
	 */
	private Map<Integer, RoundHandler> roundHandlerMap;
	private Map<Integer, RevealCardsAnimation> revealAnimationMap;

	private CardRevealAnimationListener cardRevealAnimationListener;
	private DeclareRightAnswerListener declareRightAnswerListener;
	private SayRightAnswerListener sayRightAnswerListener;
	private SayAgainRightAnswerListener sayAgainRightAnswerListener;
	private SayWrongAnswerListener sayWrongAnswerListener;
	private SayYesAnswerListener sayYesAnswerListener;

	/**
	 * Flags shared by the timer runnable, click handling and every audio completion listener.
	 */
	private StateHolder state;

	private Animation[] animations;
	/**
	 * Delay in milliseconds between two progress steps, recomputed for each round from the model's
	 * progress time.
	 */
	private long sleepTime = 0;
	
	private ProgressView progressView;
	private int progressAngle = 0;
	
	/**
	 * Static widgets
	 */
	private TextView scoreLabel;
	private LinearLayout imageSetContainer;

	private int intCategoryID;
	private String strCategoryID;

	/**
	 * Interactive class members go here
	 */
	static class StateHolder
	{
		/**
		 * Set once the progress arc reaches 270; cleared again only in startNextRound.
		 */
		private boolean timeFinished = false;
		/**
		 * Read directly by CardClickListener; taps are ignored while this is false.
		 */
		private boolean cardsEnabled = false;
		/**
		 * True from the start of any word playback until its completion listener runs;
		 * notifyTimeFinished waits on it.
		 */
		private boolean playingAudio = false;

		public boolean stillHaveTime()
		{
			return !timeFinished;
		}

		public boolean isPlayingAudio()
		{
			return playingAudio;
		}

		public void markTimeFinished()
		{
			this.timeFinished = true;
		}

		public void markTimeAvailable()
		{
			this.timeFinished = false;
		}

		public void allowPlayingAudio()
		{
			this.playingAudio = true;
		}

		private void denyPlayingAudio()
		{
			this.playingAudio = false;
		}

		public void enableCards()
		{
			this.cardsEnabled = true;
		}

		public void disableCards()
		{
			this.cardsEnabled = false;
		}
	}

	/**
	 * Hooks go here
	 */
	private void initializeAnimations()
	{
		// The array is indexed by the four animation constants, so each constant must lie in 0 to
		// 3. These shared instances are reused for every card that plays them.
		animations = new Animation[4];
		animations[Constants.ANIMATION_SHAKE] = AnimationUtils.loadAnimation(this, R.anim.shake);
		animations[Constants.ANIMATION_FADE] = AnimationUtils.loadAnimation(this, R.anim.fade);
		animations[Constants.ANIMATION_DISAPPEAR] = AnimationUtils.loadAnimation(this, R.anim.disappear);
		animations[Constants.ANIMATION_SPREAD] = AnimationUtils.loadAnimation(this, R.anim.spread);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_easy_game_plus);

		initializeModel();
		initializeWidgets();
		fillWidgets();
		startNextRound();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled;
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			closeGame();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Must run after setContentView, since it looks up the image container that the round handlers
	 * draw into.
	 */
	private void initializeModel()
	{
		state = new StateHolder();

		initializeAnimations();
		intCategoryID = getCategoryID();
		strCategoryID = ResourceService.instance(this).getCategoryId(intCategoryID);
		
		model = new EasyGamePlusModel(this, intCategoryID);

		imageSetContainer = (LinearLayout) findViewById(R.id.image_set_container);
		roundHandlerMap = RoundFactory.createForEasyGamePlus(this, imageSetContainer);
		revealAnimationMap = RevealAnimationFactory.createForEasyGame(this);

		cardRevealAnimationListener = new CardRevealAnimationListener();
		declareRightAnswerListener = new DeclareRightAnswerListener();
		sayRightAnswerListener = new SayRightAnswerListener();
		sayAgainRightAnswerListener = new SayAgainRightAnswerListener();
		sayWrongAnswerListener = new SayWrongAnswerListener();
		sayYesAnswerListener = new SayYesAnswerListener();
	}

	private void initializeWidgets()
	{
		ResourceService rs = ResourceService.instance(this);

		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setText(rs.getCategoryName(intCategoryID));
		buttonBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeGame();
			}
		});

		TextView labelTitle = (TextView) findViewById(R.id.label_view_title);
		// The label combines the shared easy-game text resource with a " +" suffix.
		labelTitle.setText(rs.getTextResource(Constants.RES_EASY_GAME) + " +");

		progressView = (ProgressView) findViewById(R.id.view_progress);
		progressView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean handled = false;
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					progressView.setClicked(true);
					// Replays the target word while the arc is pressed; its completion re-enables
					// cards if time remains.
					sayAgainRightAnswer();
					handled = true;
				} 
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					progressView.setClicked(false);
					handled = true;
				}
				else if (MotionEvent.ACTION_OUTSIDE == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
				{
					progressView.setClicked(false);
					handled = true;
				}
				
				return handled;
			}
		});
		
		scoreLabel = (TextView) findViewById(R.id.label_easygame_plus_score);
	}

	private void fillWidgets()
	{
	}

	private void startProgressAnimation()
	{
		progressView.angle = 0;
		progressAngle = 0;

		// The arc is split into 270 steps, so a progress time of 9 gives 9 * 1000 / 270, about 33
		// ms per step, and the whole arc fills in about 9 seconds.
		sleepTime = (long) (model.getProgressTime() * 1000 / 270);
		// Captured so that a runnable still queued from an earlier round sees a different round ID
		// and stops rescheduling itself.
		final int roundID = model.getRoundID();

		progressView.postDelayed(new Runnable()
		{
			public void run()
			{
				// make sure it is the same round and the game is still open
				if (roundID == model.getRoundID() && !isFinishing())
				{
					if (progressAngle < 270)
					{
						progressAngle++;

						progressView.angle = progressAngle;
						progressView.invalidate();

						// Reposts the same runnable, so exactly one step runs per sleepTime until
						// the arc reaches 270.
						progressView.postDelayed(this, sleepTime);
					}
					else
					{
						// Time running out is flagged first, so audio completions that arrive
						// afterwards no longer re-enable cards or advance the game. The cards
						// stay off until the next round's word has been declared.
						state.markTimeFinished();
						state.disableCards();
						notifyTimeFinished();
					}
				}
			}
		}, 0);
	}

	/**
	 * Event handlers go here
	 */
	private void startNextRound()
	{
		/** Refresh the score here */
		refreshScore();
		
		// The score is refreshed before this check, so the final score is also shown on the
		// game-over board.
		if (!model.shouldStartNextRound())
		{
			notifyGameOver();
		}
		else
		{
			// Cleared before the new round so audio completions in this round are acted on again.
			state.markTimeAvailable();

			model.startNextRound();
			final int roundId = model.getRoundID();

			// reset progress; highlight it except on the 1st round
			progressView.angle = 0;
			progressAngle = 0;
			progressView.invalidate();
			
			if (model.getRoundID() != Constants.ROUND_1)
			{
				progressView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.egplus_highlight_progress));
			}

			// Builds the round's cards and binds them to the model's answers; this activity is
			// passed in as the click-listener factory.
			RoundHandler handler = roundHandlerMap.get(roundId);
			handler.createLayout();
			handler.initCardToAnswerMap(model.getCardToAnswerMap(), model.getQuestion());
			handler.initWidgetMap(this, model.getWidgetMap());
			handler.attachClickListeners(this);
			
			RevealCardsAnimation animation = revealAnimationMap.get(roundId);
			// Starts the reveal chain; CardRevealAnimationListener keeps calling revealNext until
			// the controller says to stop, then the word is declared.
			animation.revealNext(cardRevealAnimationListener, model);
		}
	}

	private void closeGame()
	{
		// Scores are saved on every exit path, whether from the back button or the back key.
		model.saveScores();
		setResult(RESULT_OK);
		finish();
	}

	private void notifyTimeFinished()
	{
		progressView.post(new Runnable()
		{
			@Override
			public void run()
			{
				// don't interrupt the audio
				if (state.isPlayingAudio())
				{
					// While audio is playing, the check is posted again on the UI queue, so the
					// cards close only after the current word finishes.
					progressView.post(this);
				}
				else
				{
					// close all cards
					doCloseAllCards();
				}
			}
		});
	}

	private void notifyGameOver()
	{
		findViewById(R.id.LinearLayout_score).setVisibility(View.VISIBLE);
		model.resetRoundID();
		
		// The score board is drawn into the same container the rounds used.
		ScoreBoard scoreBoard = new ScoreBoard(this, imageSetContainer, Constants.GAME_EASY_PLUS);
		scoreBoard.createLayout();
		scoreBoard.setScore(model.getScore());
		
		// select the appropriate sound
		if (ScoreBoard.shouldCongratulate(Constants.GAME_EASY_PLUS, model.getScore()))
		{
			MediaUtil.playWelldone(this);
		}
	}

	private void notifyRevealFinished()
	{
		declareRightAnswer();
	}

	private void notifyAllCardsClosed()
	{
		startNextRound();
	}

	private void notifyRightAnswerDeclared()
	{
		state.enableCards();
		startProgressAnimation();
	}

	private void notifyRightAnswerSaid()
	{
		// refresh score here
		refreshScore();
		state.enableCards();
	}

	private void notifyRightAnswerRepeated()
	{
		state.enableCards();
	}

	private void notifyWrongAnswerSaid()
	{
		refreshScore();
		sayRightAnswer();
	}

	private void notifyYesAnswerSaid()
	{
		// The card is marked answered before the count below is read. For example, with four
		// cards, two already answered and this one correct, one unanswered card is left, so the
		// round ends.
		doCloseRightAnswerCard();
		Question question = model.getQuestion();

		if (question.getUnansweredCount() < 2)
		{
			doCloseAllCards();
		}
		else
		{
			// More than one card is still open, so the model picks the next target and its word is
			// played. That playback's completion re-enables the cards.
			model.prepareNextAnswer();
			sayRightAnswer();
		}
	}

	/**
	 * UI control goes here
	 */
	private void declareRightAnswer()
	{
		// Marks audio as playing before it starts, so a timer that runs out meanwhile waits for
		// this word.
		state.allowPlayingAudio();
		Question question = model.getQuestion();
		String audioNumber = question.getRightAnswer().getId();
		// Its completion re-enables the cards and only then starts the timer, so the clock begins
		// after the player has heard the word.
		MediaUtil.playMaleWord(this, strCategoryID, audioNumber, declareRightAnswerListener);
	}
	
	private void sayRightAnswer()
	{
		state.allowPlayingAudio();
		Question question = model.getQuestion();
		String audioNumber = question.getRightAnswer().getId();
		MediaUtil.playMaleWord(this, strCategoryID, audioNumber, sayRightAnswerListener);
	}

	private void sayWrongAnswer(String audioNumber)
	{
		state.allowPlayingAudio();
		MediaUtil.playFemaleWord(this, strCategoryID, audioNumber, sayWrongAnswerListener);
	}

	private void sayYes()
	{
		state.allowPlayingAudio();
		MediaUtil.playFemaleYes(this, sayYesAnswerListener);
	}

	private void sayAgainRightAnswer()
	{
		state.allowPlayingAudio();
		Question question = model.getQuestion();
		String audioNumber = question.getRightAnswer().getId();
		MediaUtil.playMaleWord(this, strCategoryID, audioNumber, sayAgainRightAnswerListener);
	}
	
	private void doShakeWrongCard(String answerId)
	{
		int cardCtrlID = model.getCtrlIdByAnswerId(answerId);
		View cardWidget = model.getCardWidgetByID(cardCtrlID);
		
		Animation animation = animations[Constants.ANIMATION_SHAKE];
		// The Animation instance is shared, so any listener left on it from earlier use is cleared
		// before it is played.
		animation.setAnimationListener(null);
		cardWidget.startAnimation(animation);
	}
	
	private void doHighlightRightCard(String answerId)
	{
		int cardCtrlID = model.getCtrlIdByAnswerId(answerId);
		View cardWidget = model.getCardWidgetByID(cardCtrlID);
		
		Animation animation = animations[Constants.ANIMATION_FADE];
		animation.setAnimationListener(null);
		cardWidget.startAnimation(animation);
	}
	
	private void doCloseAllCards()
	{
		Question question = model.getQuestion();
		
		// only the last unanswered card's animation starts the next round
		int unansweredCount = question.getUnansweredCount();
		int answerCounter = 0;
				
		for (int i = 0; i < question.getAnswerCount(); i++)
		{
			Answer answer = question.getAnswer(i);
			if (!answer.isAnswered())
			{
				answerCounter++;
				int cardCtrlID = model.getCtrlIdByAnswerId(answer.getId());
				View cardWidget = model.getCardWidgetByID(cardCtrlID);
				
				// A fresh instance is loaded per card, so the listener set on the last one does
				// not fire for the others.
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.disappear);
				if (answerCounter == unansweredCount)
				{
					animation.setAnimationListener(new CloseAllCardsAnimationListener());
				}
				cardWidget.startAnimation(animation);
			}
		}
	}

	private void doCloseRightAnswerCard()
	{
		Question question = model.getQuestion();
		Answer answer = question.getRightAnswer();

		answer.setAnswered(true);
		// After this the card no longer counts as the correct one, and its isAnswered flag blocks
		// further taps on it.
		answer.setCorrect(false);

		int cardCtrlID = model.getCtrlIdByAnswerId(answer.getId());
		View cardWidget = model.getCardWidgetByID(cardCtrlID);
		Animation animation = animations[Constants.ANIMATION_SPREAD];
		
		// The spread animation flips the card to its back image, then the disappear animation
		// hides it, then the drawable is cleared.
		animation.setAnimationListener(new CardTurnBackAnimationListener(cardWidget));
		cardWidget.startAnimation(animation);
	}

	/**
	 * Misc. methods
	 */
	private int getCategoryID()
	{
		// Without a category ID the activity cannot load words or names, so it fails at once
		// instead of running with the UNKNOWN_ID default.
		int categoryId = this.getIntent().getIntExtra(Constants.PARAMETER_ID_CATEGORY, Constants.UNKNOWN_ID);
		if (Constants.UNKNOWN_ID == categoryId)
		{
			throw new IllegalStateException("Uninitialized category ID in activity selector");
		}
		return categoryId;
	}

	private void refreshScore()
	{
		int score = model.getScore();
		scoreLabel.setText(Integer.toString(score));
	}
	
	/**
	 * Inner classes
	 */
	private class CardHideAnimationListener implements AnimationListener
	{
		/**
		 * The cast assumes every card widget passed in is a CardHolderWidget.
		 */
		private CardHolderWidget view;
		
		public CardHideAnimationListener(View view)
		{
			this.view = (CardHolderWidget) view;
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Posted rather than run directly, so the drawable is cleared outside the
			// animation-end callback.
			view.post(new Runnable()
			{
				@Override
				public void run()
				{
					view.setImageDrawable(null);
				}
			});
		}
		
		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
		
		@Override
		public void onAnimationStart(Animation animation)
		{
		}
	}

	private class CardTurnBackAnimationListener implements AnimationListener
	{
		private CardHolderWidget view;
		
		public CardTurnBackAnimationListener(View view)
		{
			this.view = (CardHolderWidget) view;
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			view.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Reuses the shared disappear instance; the listener set here replaces any
					// listener already on it.
					Animation hideAnimation = animations[Constants.ANIMATION_DISAPPEAR];
					hideAnimation.setAnimationListener(new CardHideAnimationListener(view));
					
					view.setImageResource(R.drawable.card_back_large);
					view.startAnimation(hideAnimation);
				}
			});
		}
		
		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
		
		@Override
		public void onAnimationStart(Animation animation)
		{
		}
	}
	
	private class CardClickListener implements OnClickListener
	{
		private int ctrlId;
		
		public CardClickListener(int ctrlId)
		{
			this.ctrlId = ctrlId;
		}
		
		@Override
		public void onClick(View v)
		{
			// A tap counts only when cards are enabled and the card's answer is still unanswered.
			// Cards are then disabled until the next audio completion turns them back on.
			if (state.cardsEnabled)
			{
				String answerId = model.getCardToAnswerMap().get(ctrlId);
				Answer answer = model.getQuestion().getAnswerById(answerId);
				
				if (!answer.isAnswered())
				{
					state.disableCards();
					if (answer.isCorrect())
					{
						// A correct tap highlights the card and plays "yes"; its completion closes
						// the card and moves to the next answer.
						model.incrementScore();
						
						doHighlightRightCard(answer.getId());
						sayYes();
					}
					else
					{
						// A wrong tap costs a point, shakes the card and plays that card's word;
						// its completion refreshes the score and replays the target word.
						model.decrementScore();

						doShakeWrongCard(answer.getId());
						sayWrongAnswer(answer.getId());

						PreferencesService ps = PreferencesService.instance(EasyGamePlus.this);
						if (ps.getVibrationState())
						{
							SoundUtil.vibrate(EasyGamePlus.this);
						}
					}
				}
			}
		}
	}

	private class CloseAllCardsAnimationListener implements AnimationListener
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			notifyAllCardsClosed();
		}
		
		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
		
		@Override
		public void onAnimationStart(Animation animation)
		{
		}
	}
	
	private class DeclareRightAnswerListener implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// Cleared before the time check, so a waiting notifyTimeFinished can close the cards
			// even when this completion does nothing more.
			state.denyPlayingAudio();
			if (state.stillHaveTime())
			{
				notifyRightAnswerDeclared();
			}
		}
	}

	private class CardRevealAnimationListener implements AnimationListener
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			// The round ID is read at each animation end, so the controller belongs to the current
			// round.
			int roundId = model.getRoundID();
			RevealCardsAnimation animationController = revealAnimationMap.get(roundId);
			if (animationController.shouldContinue())
			{
				animationController.revealNext(this, model);
			}
			else
			{
				notifyRevealFinished();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
		}
	}

	private class SayRightAnswerListener implements OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			state.denyPlayingAudio();
			if (state.stillHaveTime())
			{
				notifyRightAnswerSaid();
			}
		}
	}

	private class SayAgainRightAnswerListener implements OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			state.denyPlayingAudio();
			if (state.stillHaveTime())
			{
				notifyRightAnswerRepeated();
			}
		}
	}

	private class SayWrongAnswerListener implements OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// If time ran out during this word, the target word is not replayed and the cards stay
			// disabled.
			state.denyPlayingAudio();
			if (state.stillHaveTime())
			{
				notifyWrongAnswerSaid();
			}
		}
	}

	private class SayYesAnswerListener implements OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			state.denyPlayingAudio();
			if (state.stillHaveTime())
			{
				// Continues the correct-answer chain only while time remains; otherwise the
				// timer's own card closing ends the round.
				notifyYesAnswerSaid();
			}
		}
	}

	/**
	 * Callbacks for IEasyGamePlusListenerFactory go here
	 */
	@Override
	public OnClickListener createCardClickListener(int ctrlId)
	{
		// Each card gets its own listener holding its control ID, which is mapped through the
		// model to its answer when the card is tapped.
		return new CardClickListener(ctrlId);
	}
}
