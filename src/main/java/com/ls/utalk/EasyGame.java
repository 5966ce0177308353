/*
 * Runs a four-card listening game: each question fades in four picture cards while each card's
 * word is spoken, shuffles them with animated pairwise swaps, then speaks the target word and
 * waits for the player to tap the matching card. Control moves as a chain in which each audio
 * completion or animation end calls a notify method that starts the next step, so one step is in
 * flight at a time. The model's id map, from card slot key to image number, is the shared state:
 * swap handlers rewrite it before their animation and redraw from it afterwards, and click checks
 * read it. A correct pick raises the score and moves on, while a wrong pick lowers it and replays
 * the expected word. Once shouldClose is set, every listener stops the chain.
 */
package com.ls.utalk;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls.utalk.games.Answer;
import com.ls.utalk.games.Question;
import com.ls.utalk.models.EasyGameModel;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;
import com.ls.utalk.ui.ScoreBoard;
import com.ls.utalk.utils.CalculationUtils;
import com.ls.utalk.utils.SoundUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is also the animation listener for every card swap, so its onAnimationEnd finishes
 * one swap and starts the next.
 */
public class EasyGame extends Activity implements Animation.AnimationListener {

	/**
	 * When true, each swap handler detaches both cards' animations after redrawing their bitmaps;
	 * being static, the value is shared by every instance of this activity.
	 */
	public static boolean removeAfter = true;
	
	public static final String TAG = EasyGame.class.getSimpleName();
	
	/**
	 * MVC MODEL to this component
	 */
	private EasyGameModel model;
	
	/**
	 * Card animation handler
	 */
	private Handler handler = new Handler();
	
	/**
	 * The map of animation handlers
	 */
	private Map<Integer, SwapHandler> shuffleHandlerMap;

	/**
	 * Indicates whether Script Language or Target Language representation of
	 * each word should be shown
	 */
	private boolean isScriptImage;

	/**
	 * The TextView that contains current score
	 */
	private TextView scoreLabel;

	/**
	 * 4 image views that hold the cards
	 */
	private ImageView image_01;
	private ImageView image_02;
	private ImageView image_03;
	private ImageView image_04;

	/**
	 * The map of image view IDs
	 */
	private Map<String, Integer> mapOfImageViewIDs;

	/**
	 * The container for cards
	 */
	private RelativeLayout cardsContainer;

	/**
	 * Whether cards are enabled i.e. clicks on cards can be recognized
	 */
	private boolean areCardsEnabled;

	/**
	 * The TextView for word which is either in Target language or Transliteration
	 */
	private TextView word;
	/**
	 * Pixel size read once from the layout; each question resets the label to it before shrinking,
	 * so a small size forced by a long word does not carry over to the next word.
	 */
	private float wordTextSize;

	/**
	 * The transliteration label
	 */
	private TextView translit;

	/**
	 * Image view that displays the same word in Script Language in case it is
	 * not possible to do in Target Language
	 */
	private ImageView imageWord;

	/**
	 * Indicates whether transliterations should be shown
	 */
	private boolean areTranslitAvailable;

	/**
	 * The button to play the right word either in Target Language or
	 * Transliteration
	 */
	private ImageButton buttonPlay;

	/**
	 * Player to report audio events
	 */
	private MediaPlayer player;

	/**
	 * Whether the game is being closed
	 */
	private boolean shouldClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.view_easy_game);

		// The model comes first because doStartNextQuestion reads it at once, and the widgets must
		// exist before that call shows or hides them.
		initializeModel();
		initializeWidgets();
		doStartNextQuestion();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The flag is set before closing so that any audio or animation callback still
				// pending sees it and does not start the next step on a finishing activity.
				shouldClose = true;
				closeGame();
				// Returning true consumes the back key, so the default finish is replaced by
				// closeGame, which saves scores and sets RESULT_OK first.
				result = true;
			break;

			default:
				result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	private void closeGame() {
		model.saveScores();
		this.setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Any clip still playing is stopped and released here; playAudio sets player back to
		// non-null for each clip.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	private void initializeModel() {
		// getCategoryID throws IllegalStateException when the category extra is missing, so the
		// activity fails here in onCreate instead of later.
		model = new EasyGameModel(this, getCategoryID());
		initializeShuffleHandler();
	}

	/**
	 * Initialize UI components. Add all necessary click listeners
	 */
	private void initializeWidgets() {
		// READ SERVICES *****************************************************
		ResourceService rs = ResourceService.instance(this);
		PreferencesService ps = PreferencesService.instance(this);

		// BACK BUTTON *******************************************************
		isScriptImage = ps.getUseScriptImage();

		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setText(rs.getCategoryName(getCategoryID()));
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shouldClose = true;
				closeGame();
			}
		});

		// TRANSLITERATIONS, SCRIPT LANGUAGE *********************************
		areTranslitAvailable = false;

		// areTranslitAvailable gates every later show, hide and text load of the transliteration
		// label, so it must be set here before the first question starts.
		if (rs.isTargetTranslit()) {
			findViewById(R.id.linear_layout_translit).setVisibility(View.VISIBLE);
			areTranslitAvailable = true;
		}

		// In script image mode the word appears as a bitmap in imageWord, and the text label stays
		// hidden for the whole game.
		if (isScriptImage) {
			findViewById(R.id.holder_label_word_in_target_language).setVisibility(View.INVISIBLE);
			findViewById(R.id.holder_script_image_word_in_target_language).setVisibility(View.VISIBLE);
		}

		// HEADER PANEL ******************************************************
		TextView labelTitle = (TextView) findViewById(R.id.label_view_title);
		labelTitle.setText(rs.getTextResource(Constants.RES_EASY_GAME));

		scoreLabel = (TextView) findViewById(R.id.label_easygame_score);

		// PLAYBACK WIDGETS **************************************************
		cardsContainer = (RelativeLayout) findViewById(R.id.cards_container);

		// word
		word = (TextView) findViewById(R.id.label_word_in_target_language);
		// getTextSize returns pixels, which is why every later setTextSize call passes
		// COMPLEX_UNIT_PX.
		wordTextSize = word.getTextSize();

		// imageWord
		imageWord = (ImageView) findViewById(R.id.image_script_word_representation);

		// translit
		translit = (TextView) findViewById(R.id.label_translit_in_target_language);

		buttonPlay = (ImageButton) findViewById(R.id.button_play);
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replays the correct word on request; cards stay disabled until
				// SayAgainRightAnswerListener re-enables them when the clip ends.
				Question q = model.getQuestion();
				Answer answer = q.getRightAnswer();
				String sCategoryID = getResourceService().getCategoryId(getCategoryID());

				model.setAnimationType(Constants.ACTION_PLAYBACK);
				disableCards();
				disablePlayback();
				// With sex "f" and isCommon false, playAudio builds
				// audio/<category>/f<category><answer id>.mp3.
				playAudio("f", sCategoryID, answer.getId(), false, new SayAgainRightAnswerListener());
			}
		});

		// image_item_ 0 1 2 3
		mapOfImageViewIDs = new HashMap<String, Integer>();

		// Maps each model slot key to its view resource ID, so code holding only a slot key (such
		// as the selected card) can find the ImageView.
		mapOfImageViewIDs.put(Constants.ID_IMAGE_01, R.id.image_item_01);
		mapOfImageViewIDs.put(Constants.ID_IMAGE_02, R.id.image_item_02);
		mapOfImageViewIDs.put(Constants.ID_IMAGE_03, R.id.image_item_03);
		mapOfImageViewIDs.put(Constants.ID_IMAGE_04, R.id.image_item_04);

		image_01 = (ImageView) findViewById(R.id.image_item_01);
		image_02 = (ImageView) findViewById(R.id.image_item_02);
		image_03 = (ImageView) findViewById(R.id.image_item_03);
		image_04 = (ImageView) findViewById(R.id.image_item_04);

		// image_item_ 0 1 2 3 - set onClick handlers
		image_01.setOnClickListener(new OnCardClickHandler(Constants.ID_IMAGE_01));
		image_02.setOnClickListener(new OnCardClickHandler(Constants.ID_IMAGE_02));
		image_03.setOnClickListener(new OnCardClickHandler(Constants.ID_IMAGE_03));
		image_04.setOnClickListener(new OnCardClickHandler(Constants.ID_IMAGE_04));
	}

	/**
	 * Fill up widgets with proper images. Only images are filled up at this
	 * stage.
	 */
	private void fillWidgets() {
		// Reads the current slot-to-image assignment; this runs once fade-in ends, just before the
		// first shuffle, so all four cards show their pictures.
		String idImage01 = model.getIdMap().get(Constants.ID_IMAGE_01);
		String idImage02 = model.getIdMap().get(Constants.ID_IMAGE_02);
		String idImage03 = model.getIdMap().get(Constants.ID_IMAGE_03);
		String idImage04 = model.getIdMap().get(Constants.ID_IMAGE_04);
		String sCategoryID = getResourceService().getCategoryId(getCategoryID());
		
		// The resource name is the category ID followed by the image number, e.g. category "12"
		// and image "05" give "1205".
		Bitmap bitmap01 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage01);
		Bitmap bitmap02 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage02);
		Bitmap bitmap03 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage03);
		Bitmap bitmap04 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage04);
		
		image_01.setImageBitmap(bitmap01);
		image_02.setImageBitmap(bitmap02);
		image_03.setImageBitmap(bitmap03);
		image_04.setImageBitmap(bitmap04);
	}

	/**
	 * Map each swap ID to the handler that swaps the corresponding pair of
	 * cards.
	 */
	private void initializeShuffleHandler() {
		// Six handlers cover all pairs of four slots (4·3/2 = 6); the swap ID drawn by the model
		// must be one of these keys, or the lookup in doNextTwoCardsShuffle finds no handler.
		shuffleHandlerMap = new HashMap<Integer, SwapHandler>();

		shuffleHandlerMap.put(Constants.ID_SWAP_01_02, new Swap_01_02_Handler());
		shuffleHandlerMap.put(Constants.ID_SWAP_01_03, new Swap_01_03_Handler());
		shuffleHandlerMap.put(Constants.ID_SWAP_01_04, new Swap_01_04_Handler());
		shuffleHandlerMap.put(Constants.ID_SWAP_02_03, new Swap_02_03_Handler());
		shuffleHandlerMap.put(Constants.ID_SWAP_03_04, new Swap_03_04_Handler());
		shuffleHandlerMap.put(Constants.ID_SWAP_02_04, new Swap_02_04_Handler());
	}

	private void doShuffle() {
		// Only the first swap starts here; each further swap is started from onAnimationEnd until
		// the model's shuffle counter says to stop.
		model.setAnimationType(Constants.ANIMATION_TYPE_SHUFFLE);
		model.initShuffleCounter();
		doNextTwoCardsShuffle();
	}

	/**
	 * Take the final score and display it at the center of the cards area.
	 */
	private void notifyGameOver() {
		// The score block and ScoreBoard are shown inside the cards container, where the cards
		// were.
		findViewById(R.id.LinearLayout_score).setVisibility(View.VISIBLE);

		ScoreBoard scoreBoard = new ScoreBoard(this, cardsContainer, Constants.GAME_EASY);
		scoreBoard.createLayout();
		scoreBoard.setScore(model.getScore());

		if (ScoreBoard.shouldCongratulate(Constants.GAME_EASY, model.getScore())) {
			// A null sex makes playAudio load audio/common/welldone.mp3; no listener is passed, so
			// the chain ends with this clip.
			playAudio(null, "common", null, true, null);
		}
	}

	private void doStartNextQuestion() {
		// The model decides whether any questions remain; when none do, the game-over board
		// replaces the next question.
		if (!model.shouldAskQuestion()) {
			notifyGameOver();
			return;
		}

		// Playback widgets are hidden and cards disabled before the new question loads, so no tap
		// or replay can act during fade-in.
		hidePlayback();
		disableCards();
		model.selectNextQuestion();
		// Both resets clear the last question's state, so earlier picks neither block taps nor
		// count toward the switch decision.
		model.resetWrongAnswerCounter();
		model.resetAnswerRegistry();

		Question q = model.getQuestion();
		Answer answer = q.getRightAnswer();

		// word or image word
		if (!isScriptImage) {
			String wordText = getTextResource(answer.getId());

			word.setText(wordText);
			// The label goes back to the layout size before measuring, so each word starts
			// shrinking from the same size.
			word.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSize);

			// shrink the text until it fits the available width
			boolean good = false;
			// Each pass lowers the size by 0.5 px and measures again until the word is no wider
			// than 295 px; an empty word measures 0 and exits at once.
			while (good == false) {
				TextPaint paint = word.getPaint();
				if (paint.measureText(wordText) > 295) {
					float size = word.getTextSize();
					size = (float) (size - 0.5);
					word.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				} else {
					good = true;
				}
			}
		} else {
			Bitmap scriptBitmap = getImageScriptTextResource(answer.getId());
			imageWord.setImageBitmap(scriptBitmap);
		}

		// translit
		if (areTranslitAvailable) {
			String translitText = getTranslitTextResource(answer.getId());
			translit.setText(translitText);
		}

		// clear all images
		image_01.setImageBitmap(null);
		image_02.setImageBitmap(null);
		image_03.setImageBitmap(null);
		image_04.setImageBitmap(null);

		// start the question fade_in
		model.setAnimationType(Constants.ANIMATION_TYPE_START);
		// The sequence counter drives displayNextImage, which then loops through audio completion
		// instead of a plain loop.
		model.initSequenceCounter();
		displayNextImage();
	}

	/**
	 * Display each image with a fade_in effect. When all images are displayed,
	 * start shuffle
	 */
	private void displayNextImage() {
		// if time to stop, do so
		if (!model.shouldContinueWordDisplaying()) {
			// Once every card has been shown, all four bitmaps are set again from the id map and
			// the shuffle starts.
			fillWidgets();
			doShuffle();
			return;
		}

		// otherwise get the next image and show it
		model.incrementSequenceCounter();

		String uiCtrlID = model.getSequenceImageId(); // e.g. id.image.01

		String imageNumber = model.getIdMap().get(uiCtrlID); // e.g. resource ID

		Bitmap bitmap = getBitmap(imageNumber);

		int imageViewResId = mapOfImageViewIDs.get(uiCtrlID);
		ImageView view = (ImageView) findViewById(imageViewResId);
		view.setImageBitmap(bitmap);

		// show_image animation
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.easygame_show_image);
		// The animation is attached, not started, and plays when the view is next drawn; the next
		// card waits for the spoken word, not for this animation.
		view.setAnimation(animation);

		// play
		String sCategoryID = getResourceService().getCategoryId(getCategoryID());
		// SayNextWordListener calls notifyImageDisplayed when the word ends, which calls this
		// method again for the next card.
		playAudio("f", sCategoryID, imageNumber, false, new SayNextWordListener());
	}

	/**
	 * Do two cards shuffle. If there is nothing to shuffle, then the activity
	 * moves to the state of waiting for user input.
	 */
	private void doNextTwoCardsShuffle() {
		// With no swaps left the game waits for input: showPlayback speaks the target word, and
		// cards are enabled at once, so a tap during that clip stops it through playAudio.
		if (!model.shouldShuffle()) {
			showPlayback();
			enableCards();
			enablePlayback();
			return;
		}

		// The swap ID is drawn after the counter increases, and onAnimationEnd reads the same ID
		// to finish this swap.
		model.incrementShuffleCounter();
		model.generateRandomSwapID();

		int swapID = model.getSwapID();
		SwapHandler handler = shuffleHandlerMap.get(swapID);
		// doSwap changes the id map before the animation, and doImageSetAfterAnimation later
		// redraws both views from the already swapped map.
		handler.doSwap();
		handler.doAnimationSetup();
	}

	/**
	 * Decide whether the user will be offered to repeat the wrong answer or
	 * switch to a new word
	 */
	private void doDecideToSwitchToNextQuestion() {
		// The selected slot's current image number is checked again; this method is reached from
		// the wrong-answer chain after the expected word has been spoken.
		String answerId = model.getIdMap().get(model.getSelectedImageId());
		Question question = model.getQuestion();
		boolean isRight = question.isRightAnswer(answerId);

		if (!isRight)
			model.addWrongAnswer();

		// if it is time to switch to the next question AND the answer is wrong
		if (model.shouldSwitchToNextQuestion() && !isRight) {
			// Hiding all cards ends in notifyAllCardsHidden, which starts the next question.
			playHideAllCardsAnimation();
		}

		// otherwise activate the challenge
		else {
			// The player gets another try; the wrongly picked card stays blocked because the
			// answer registry still holds it.
			enablePlayback();
			enableCards();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// shuffle 2 images
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The swap ID is still the finished one, because a new ID is drawn only inside
				// doNextTwoCardsShuffle, which runs after this redraw.
				int swapID = model.getSwapID();
				SwapHandler handler = shuffleHandlerMap.get(swapID);
				handler.doImageSetAfterAnimation();
				if (!shouldClose) doNextTwoCardsShuffle();
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Show the playback widgets and play the word.
	 */
	private void showPlayback() {
		// The widgets shown mirror those hidden by hidePlayback, chosen by the same isScriptImage
		// and areTranslitAvailable flags.
		buttonPlay.setVisibility(View.VISIBLE);
		if (!isScriptImage)
			word.setVisibility(View.VISIBLE);
		else
			imageWord.setVisibility(View.VISIBLE);
		if (areTranslitAvailable)
			translit.setVisibility(View.VISIBLE);

		Question q = model.getQuestion();
		String audioNumber = q.getRightAnswer().getId();

		model.setAnimationType(Constants.ACTION_PLAY_RIGHT_IMAGE_ON_START);
		String sCategoryID = getResourceService().getCategoryId(getCategoryID());
		// No listener is passed, so this clip ends nothing; the game already waits for a tap.
		playAudio("f", sCategoryID, audioNumber, false, null);
	}

	/**
	 * Hide playback widgets at the top. This is necessary before call faded
	 * animation to show cards
	 */
	private void hidePlayback() {
		// Called at the start of each question so the word is not visible while its card fades in.
		buttonPlay.setVisibility(View.INVISIBLE);

		if (!isScriptImage)
			word.setVisibility(View.INVISIBLE);
		else
			imageWord.setVisibility(View.INVISIBLE);

		if (areTranslitAvailable)
			translit.setVisibility(View.INVISIBLE);
	}

	/**
	 * Enable cards
	 */
	private void enableCards() {
		// Only this flag gates taps; the views stay clickable and OnCardClickHandler ignores
		// clicks while it is false.
		areCardsEnabled = true;
	}

	/**
	 * Disable card. Disabled cards won't let the user to select the card.
	 */
	private void disableCards() {
		areCardsEnabled = false;
	}

	/**
	 * Get the resource service for the context of this activity
	 * 
	 * @return instance of the resource service with the context = this activity
	 */
	private ResourceService getResourceService() {
		return ResourceService.instance(this);
	}

	/**
	 * Get the category ID which is passed to this activity using Extra
	 * parametres
	 * 
	 * @return ID of the category to be used by this activity
	 */
	private int getCategoryID() {
		// The intent extra is read again on every call; UNKNOWN_ID is the default when the extra
		// is absent and triggers the exception.
		int categoryId = getIntent().getIntExtra(Constants.PARAMETER_ID_CATEGORY, Constants.UNKNOWN_ID);

		if (categoryId == Constants.UNKNOWN_ID)
			throw new IllegalStateException("Uninitialized category ID in activity selector");

		return categoryId;
	}

	/**
	 * Get bitmap resource by number. Uses correspondent context to get category
	 * and find specified resource
	 * 
	 * @param imageNumber
	 *            - image number to look for
	 * @return bitmap from resource
	 */
	private Bitmap getBitmap(String imageNumber) {
		String sCategoryID = getResourceService().getCategoryId(getCategoryID());
		// Uses the same category-plus-number naming as fillWidgets and the swap handlers.
		return getResourceService().getImageResource(sCategoryID, sCategoryID + imageNumber);
	}

	/**
	 * Get text resource by number. Uses correspondent category ID
	 * 
	 * @param textNumber
	 *            - text number to look for
	 * @return text from resource
	 */
	private String getTextResource(String textNumber) {
		String sCategoryID = getResourceService().getCategoryId(getCategoryID());
		// Text resources use the same category-plus-number key as images but take no separate
		// category argument.
		return getResourceService().getTargetTextResource(sCategoryID + textNumber);
	}

	private String getTranslitTextResource(String textNumber) {
		String sCategoryID = getResourceService().getCategoryId(getCategoryID());
		return getResourceService().getTargetTranslitTextResource(sCategoryID + textNumber);
	}

	/**
	 * Get script image resource by number. Uses correspondent category ID
	 * 
	 * @param textNumber
	 *            - text number to look for
	 * @return bitmap from resource
	 */
	private Bitmap getImageScriptTextResource(String textNumber) {
		String categoryID = getResourceService().getCategoryId(getCategoryID());
		return getResourceService().getScriptImageResource(categoryID + textNumber);
	}

	private void enablePlayback() {

	}

	private void disablePlayback() {

	}

	/**
	 * Play the audio with given number associated with word. Also let the
	 * listener play next audio when the current audio play is finished.
	 * 
	 * @param categoryID
	 *            - id of category to take audio from
	 * @param audioNumber
	 *            - the certain part of the audio name
	 * @param listener
	 *            listener or null
	 */
	private void playAudio(String sex, String categoryID, String audioNumber, boolean isCommon, MediaPlayer.OnCompletionListener listener) {
		// Any previous clip is stopped and released first, so one clip plays at a time and a
		// replaced clip's completion listener does not fire.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		try {
			player = new MediaPlayer();
			String audioFile;
			// Three path forms: a null sex gives audio/<category>/welldone.mp3; isCommon false
			// gives audio/<category>/<sex><category><number>.mp3; isCommon true gives
			// audio/<category>/<sex><number>.mp3, e.g. "f","common","yes2" gives
			// audio/common/fyes2.mp3.
			if (sex == null) {
				audioFile = "audio/" + categoryID + "/welldone.mp3";
			} else if (isCommon == false) {
				audioFile = "audio/" + categoryID + "/" + sex + categoryID + audioNumber + ".mp3";
			} else {
				audioFile = "audio/" + categoryID + "/" + sex + audioNumber + ".mp3";
			}

			// AssetManager.openFd works only on assets stored uncompressed in the package;
			// otherwise it throws IOException.
			AssetFileDescriptor fd = getAssets().openFd(audioFile);

			// The offset and length select this asset's bytes within the descriptor returned by
			// openFd.
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();

			SoundUtil.setupVolume(player, PreferencesService.instance(this));

			// prepare blocks until the clip is ready, so start can follow directly.
			player.prepare();

			// The listener is set before start so a very short clip cannot finish unobserved.
			player.setOnCompletionListener(listener);
			player.start();

		} catch (IOException e) {
			// On IOException the clip never starts and its listener never runs, so the step that
			// would follow it is not reached.
			Log.e("PlayRecordActivity", "[initPlayer]", e);
		}
	}

	/**
	 * Show the score in the scoreLabels according to current model data
	 */
	private void refreshScore() {
		int score = model.getScore();
		// The label shows the model's score as a plain integer.
		scoreLabel.setText(Integer.toString(score));
	}

	private void playHideAllCardsAnimation() {
		// Each card gets its own animation instance; odd slots move left and even slots move
		// right.
		Animation animationLeft_01 = AnimationUtils.loadAnimation(this, R.anim.easygame_left_away);
		Animation animationLeft_03 = AnimationUtils.loadAnimation(this, R.anim.easygame_left_away);

		Animation animationRight_02 = AnimationUtils.loadAnimation(this, R.anim.easygame_right_away);
		Animation animationRight_04 = AnimationUtils.loadAnimation(this, R.anim.easygame_right_away);
		// Only card 04's animation carries the listener, so its end alone starts the next
		// question.
		animationRight_04.setAnimationListener(new HideAllCardsAnimation());

		image_01.startAnimation(animationLeft_01);
		image_02.startAnimation(animationRight_02);
		image_03.startAnimation(animationLeft_03);
		image_04.startAnimation(animationRight_04);
	}

	private void sayRightAnswer() {
		Question q = model.getQuestion();
		String audioNumber = q.getRightAnswer().getId();
		String sCategoryID = ResourceService.instance(this).getCategoryId(getCategoryID());

		// Correct chain: this clip, a spread animation on the card, score +1 with the correct
		// drawable, a random "yes" clip, then all cards are hidden.
		playAudio("f", sCategoryID, audioNumber, false, new SayRightAnswerListener());
	}

	private void sayExpectedAnswer() {
		Question q = model.getQuestion();
		String audioNumber = q.getRightAnswer().getId();
		String sCategoryID = ResourceService.instance(this).getCategoryId(getCategoryID());

		// The "m" prefix selects the other voice file for the same word; its end leads to
		// doDecideToSwitchToNextQuestion.
		playAudio("m", sCategoryID, audioNumber, false, new SayExpectedAnswerListener());
	}

	private void sayWrongAnswer() {
		String buttonId = model.getSelectedImageId();
		// The word spoken is the tapped card's word, looked up from its slot in the id map.
		String audioNumber = model.getIdMap().get(buttonId);
		String sCategoryID = ResourceService.instance(this).getCategoryId(getCategoryID());

		playAudio("f", sCategoryID, audioNumber, false, new SayWrongAnswerListener());
	}

	private void sayYes() {
		// get a random number
		int soundIndex = CalculationUtils.getRandomIndex(4) + 1;
		playAudio("f", "common", "yes" + soundIndex, true, new SayYesAnswerListener());
	}

	private void sayNo() {
		// get a random number
		int soundIndex = CalculationUtils.getRandomIndex(4) + 1;
		// The same random suffix scheme as sayYes, using the "no" clips; their end leads to
		// sayExpectedAnswer.
		playAudio("f", "common", "no" + soundIndex, true, new SayNoAnswerListener());
	}
	
	private void notifyRightAnswerSaid() {
		String buttonId = model.getSelectedImageId();
		// The selected slot key set in OnCardClickHandler finds the view to animate.
		int buttonResId = mapOfImageViewIDs.get(buttonId);
		ImageView view = (ImageView) findViewById(buttonResId);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.spread);
		animation.setAnimationListener(new RevealCorrectCardAnimation());
		view.startAnimation(animation);
	}

	private void notifyRightAnswerSaidAgain() {
		// Runs after a replay from the play button, returning control to the player.
		enableCards();
		enablePlayback();
	}

	private void notifyExpectedAnswerSaid() {
		doDecideToSwitchToNextQuestion();
	}

	private void notifyWrongAnswerSaid() {
		String buttonId = model.getSelectedImageId();
		// The wrong chain starts with the same spread animation as a correct pick but ends in
		// RevealIncorrectCardAnimation.
		int buttonResId = mapOfImageViewIDs.get(buttonId);
		ImageView view = (ImageView) findViewById(buttonResId);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.spread);
		animation.setAnimationListener(new RevealIncorrectCardAnimation());
		view.startAnimation(animation);
	}

	private void notifyYesAnswerSaid() {
		playHideAllCardsAnimation();
	}

	private void notifyNoAnswerSaid() {
		sayExpectedAnswer();
	}

	private void notifyCorrectCardRevealed() {
		// Score and label change before the card shows the correct drawable and the "yes" clip
		// starts.
		model.incrementScore();
		refreshScore();
		String buttonId = model.getSelectedImageId();
		int buttonResId = mapOfImageViewIDs.get(buttonId);
		ImageView view = (ImageView) findViewById(buttonResId);
		view.setImageResource(R.drawable.correct);
		sayYes();
	}

	private void notifyIncorrectCardRevealed() {
		// The score drops by one for each wrong pick, and the card shows the incorrect drawable
		// and a shake.
		model.decrementScore();
		refreshScore();
		String buttonId = model.getSelectedImageId();

		int buttonResId = mapOfImageViewIDs.get(buttonId);

		ImageView view = (ImageView) findViewById(buttonResId);
		view.setImageResource(R.drawable.incorrect);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
		view.startAnimation(animation);

		sayNo();

		PreferencesService ps = PreferencesService.instance(this);
		// Vibration follows the preference read each time, so a changed setting applies at once.
		if (ps.getVibrationState())
			SoundUtil.vibrate(this);
	}

	private void notifyAllCardsHidden() {
		// Bridges the hide-all animation's end to the next question.
		doStartNextQuestion();
	}

	private void notifyImageDisplayed() {
		// Bridges each spoken fade-in word to the next card.
		displayNextImage();
	}

	/**
	 * Click handler bound to one slot key; each accepted tap starts one spoken-feedback chain.
	 */
	private class OnCardClickHandler implements View.OnClickListener {
		private String buttonId;

		public OnCardClickHandler(String buttonId) {
			this.buttonId = buttonId;
		}

		@Override
		public void onClick(View v) {
			// if cards are disabled, of the selected answer was already made,
			// it means that either animation or the reaction is going on, so
			// ignore the click
			if (areCardsEnabled == false || model.wasAnswerSelected(buttonId)) {
				return;
			}

			// keep question ID, card ID and answer, check the answer
			disablePlayback();
			disableCards();
			// The answer is recorded and the slot saved as selected; every later step of the chain
			// reads getSelectedImageId.
			model.addAnswer(buttonId);
			model.setSelectedImageId(buttonId);
			Question question = model.getQuestion();
			// The check uses the image number now in this slot, after all shuffles, not the slot's
			// first image.
			boolean isRight = question.isRightAnswer(model.getIdMap().get(buttonId));

			if (isRight)
				sayRightAnswer();
			else
				sayWrongAnswer();
		}
	}

	/**
	 * Called in order: doSwap, then doAnimationSetup, then doImageSetAfterAnimation from
	 * onAnimationEnd after the animation finishes.
	 */
	private interface SwapHandler {
		public void doSwap();

		public void doAnimationSetup();

		public void doImageSetAfterAnimation();
	}

	/**
	 * Listens on card 04's hide animation and starts the next question unless closing.
	 */
	private class HideAllCardsAnimation implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (!shouldClose) notifyAllCardsHidden();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Listens on the spread animation of a wrongly picked card and then reveals it as incorrect.
	 */
	private class RevealIncorrectCardAnimation implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (!shouldClose) notifyIncorrectCardRevealed();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Listens on the spread animation of a correctly picked card and then reveals it as correct.
	 */
	private class RevealCorrectCardAnimation implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (!shouldClose) notifyCorrectCardRevealed();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Each completion listener checks shouldClose first, so a clip ending after back or close does
	 * not start the next step.
	 */
	private class SayNextWordListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!shouldClose) notifyImageDisplayed();
		}
	}

	/**
	 * After a "no" clip the expected word is spoken in the other voice.
	 */
	private class SayNoAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!shouldClose) notifyNoAnswerSaid();
		}

	}

	/**
	 * After a "yes" clip every card is hidden and the next question follows.
	 */
	private class SayYesAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!shouldClose) notifyYesAnswerSaid();
		}
	}

	private class SayWrongAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!shouldClose) notifyWrongAnswerSaid();
		}
	}

	/**
	 * After the expected word the game decides whether to retry or switch question.
	 */
	private class SayExpectedAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!shouldClose) notifyExpectedAnswerSaid();
		}
	}

	/**
	 * After a replay the cards and playback are enabled again.
	 */
	private class SayAgainRightAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!shouldClose) {
				notifyRightAnswerSaidAgain();
			}
		}
	}

	/**
	 * After the correct word the chosen card is revealed.
	 */
	private class SayRightAnswerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!shouldClose) notifyRightAnswerSaid();
		}
	}

	/**
	 * Swaps slots 02 and 04 with vertical moves; card 04's animation carries the listener.
	 */
	private class Swap_02_04_Handler implements SwapHandler {
		@Override
		public void doSwap() {
			// Both values are read before either write, so neither is lost, e.g. 02→"3" and 04→"7"
			// become 02→"7" and 04→"3".
			String idImage02 = model.getIdMap().get(Constants.ID_IMAGE_02);
			String idImage04 = model.getIdMap().get(Constants.ID_IMAGE_04);

			model.getIdMap().put(Constants.ID_IMAGE_02, idImage04);
			model.getIdMap().put(Constants.ID_IMAGE_04, idImage02);
		}

		@Override
		public void doAnimationSetup() {
			Animation animation02 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_top_bottom);
			Animation animation04 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_bottom_top);
			animation04.setAnimationListener(EasyGame.this);

			image_02.setAnimation(animation02);
			image_04.setAnimation(animation04);
		}

		@Override
		public void doImageSetAfterAnimation() {
			// View animations do not change the layout position, so each card returns to its slot;
			// redrawing from the swapped map makes the pictures appear to have moved.
			String idImage02 = model.getIdMap().get(Constants.ID_IMAGE_02);
			String idImage04 = model.getIdMap().get(Constants.ID_IMAGE_04);

			String sCategoryID = getResourceService().getCategoryId(getCategoryID());
			
			Bitmap bitmap02 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage02);
			Bitmap bitmap04 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage04);
			
			image_02.setImageBitmap(bitmap02);
			image_04.setImageBitmap(bitmap04);
			
			if (removeAfter) {
				image_02.setAnimation(null);
				image_04.setAnimation(null);
			}
		}
	}

	private class Swap_03_04_Handler implements SwapHandler {
		@Override
		public void doSwap() {

			// Same read-then-write exchange as the other handlers, for slots 03 and 04.
			String idImage03 = model.getIdMap().get(Constants.ID_IMAGE_03);
			String idImage04 = model.getIdMap().get(Constants.ID_IMAGE_04);

			model.getIdMap().put(Constants.ID_IMAGE_03, idImage04);
			model.getIdMap().put(Constants.ID_IMAGE_04, idImage03);
		}

		@Override
		public void doAnimationSetup() {
			// Slots 03 and 04 exchange with horizontal moves; card 04's animation triggers
			// onAnimationEnd.
			Animation animation03 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_left_right);
			Animation animation04 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_right_left);
			animation04.setAnimationListener(EasyGame.this);

			image_03.setAnimation(animation03);
			image_04.setAnimation(animation04);
		}

		@Override
		public void doImageSetAfterAnimation() {
			String idImage03 = model.getIdMap().get(Constants.ID_IMAGE_03);
			String idImage04 = model.getIdMap().get(Constants.ID_IMAGE_04);

			String sCategoryID = getResourceService().getCategoryId(getCategoryID());
			
			Bitmap bitmap03 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage03);
			Bitmap bitmap04 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage04);
			
			image_03.setImageBitmap(bitmap03);
			image_04.setImageBitmap(bitmap04);
			
			if (removeAfter) {
				image_03.setAnimation(null);
				image_04.setAnimation(null);
			}
		}
	}

	private class Swap_02_03_Handler implements SwapHandler {
		@Override
		public void doSwap() {

			// Exchanges the image numbers of slots 02 and 03 in the model map.
			String idImage02 = model.getIdMap().get(Constants.ID_IMAGE_02);
			String idImage03 = model.getIdMap().get(Constants.ID_IMAGE_03);

			model.getIdMap().put(Constants.ID_IMAGE_02, idImage03);
			model.getIdMap().put(Constants.ID_IMAGE_03, idImage02);
		}

		@Override
		public void doAnimationSetup() {
			// Slots 02 and 03 exchange along a diagonal; card 03's animation carries the listener.
			Animation animation02 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_top_right_bottom_left);
			Animation animation03 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_bottom_left_top_right);
			animation03.setAnimationListener(EasyGame.this);

			image_02.setAnimation(animation02);
			image_03.setAnimation(animation03);
		}

		@Override
		public void doImageSetAfterAnimation() {
			String idImage02 = model.getIdMap().get(Constants.ID_IMAGE_02);
			String idImage03 = model.getIdMap().get(Constants.ID_IMAGE_03);
			
			String sCategoryID = getResourceService().getCategoryId(getCategoryID());

			Bitmap bitmap02 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage02);
			Bitmap bitmap03 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage03);
			
			image_02.setImageBitmap(bitmap02);
			image_03.setImageBitmap(bitmap03);
			
			if (removeAfter) {
				image_02.setAnimation(null);
				image_03.setAnimation(null);
			}
		}
	}

	private class Swap_01_04_Handler implements SwapHandler {
		@Override
		public void doSwap() {

			// Exchanges the image numbers of slots 01 and 04 in the model map.
			String idImage01 = model.getIdMap().get(Constants.ID_IMAGE_01);
			String idImage04 = model.getIdMap().get(Constants.ID_IMAGE_04);

			model.getIdMap().put(Constants.ID_IMAGE_01, idImage04);
			model.getIdMap().put(Constants.ID_IMAGE_04, idImage01);
		}

		@Override
		public void doAnimationSetup() {
			// Slots 01 and 04 exchange along the other diagonal; card 04's animation triggers the
			// next step.
			Animation animation01 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_top_left_bottom_right);
			Animation animation04 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_bottom_right_top_left);
			animation04.setAnimationListener(EasyGame.this);

			image_01.setAnimation(animation01);
			image_04.setAnimation(animation04);
		}

		@Override
		public void doImageSetAfterAnimation() {
			String idImage01 = model.getIdMap().get(Constants.ID_IMAGE_01);
			String idImage04 = model.getIdMap().get(Constants.ID_IMAGE_04);
			
			String sCategoryID = getResourceService().getCategoryId(getCategoryID());
			
			Bitmap bitmap01 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage01);
			Bitmap bitmap04 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage04);
			
			image_01.setImageBitmap(bitmap01);
			image_04.setImageBitmap(bitmap04);

			if (removeAfter) {
				image_01.setAnimation(null);
				image_04.setAnimation(null);
			}
		}
	}

	private class Swap_01_03_Handler implements SwapHandler {
		@Override
		public void doSwap() {
			// Exchanges the image numbers of slots 01 and 03 in the model map.
			String idImage01 = model.getIdMap().get(Constants.ID_IMAGE_01);
			String idImage03 = model.getIdMap().get(Constants.ID_IMAGE_03);

			model.getIdMap().put(Constants.ID_IMAGE_01, idImage03);
			model.getIdMap().put(Constants.ID_IMAGE_03, idImage01);
		}

		@Override
		public void doAnimationSetup() {
			// Slots 01 and 03 exchange with the vertical animations also used for 02 and 04; card
			// 03 carries the listener.
			Animation animation01 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_top_bottom);
			Animation animation03 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_bottom_top);
			animation03.setAnimationListener(EasyGame.this);

			image_01.setAnimation(animation01);
			image_03.setAnimation(animation03);
		}

		@Override
		public void doImageSetAfterAnimation() {
			String idImage01 = model.getIdMap().get(Constants.ID_IMAGE_01);
			String idImage03 = model.getIdMap().get(Constants.ID_IMAGE_03);
			
			String sCategoryID = getResourceService().getCategoryId(getCategoryID());

			Bitmap bitmap01 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage01);
			Bitmap bitmap03 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage03);
			
			image_01.setImageBitmap(bitmap01);
			image_03.setImageBitmap(bitmap03);
			
			if (removeAfter) {
				image_01.setAnimation(null);
				image_03.setAnimation(null);
			}
		}
	}

	private class Swap_01_02_Handler implements SwapHandler {
		@Override
		public void doSwap() {
			// Exchanges the image numbers of slots 01 and 02 in the model map.
			String idImage01 = model.getIdMap().get(Constants.ID_IMAGE_01);
			String idImage02 = model.getIdMap().get(Constants.ID_IMAGE_02);

			model.getIdMap().put(Constants.ID_IMAGE_01, idImage02);
			model.getIdMap().put(Constants.ID_IMAGE_02, idImage01);
		}

		@Override
		public void doAnimationSetup() {
			// Slots 01 and 02 exchange with the horizontal animations also used for 03 and 04;
			// card 02 carries the listener.
			Animation animation01 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_left_right);
			Animation animation02 = AnimationUtils.loadAnimation(EasyGame.this, R.anim.easygame_right_left);
			animation02.setAnimationListener(EasyGame.this);

			image_01.setAnimation(animation01);
			image_02.setAnimation(animation02);
		}

		@Override
		public void doImageSetAfterAnimation() {
			String idImage01 = model.getIdMap().get(Constants.ID_IMAGE_01);
			String idImage02 = model.getIdMap().get(Constants.ID_IMAGE_02);
			
			String sCategoryID = getResourceService().getCategoryId(getCategoryID());
			
			Bitmap bitmap01 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage01);
			Bitmap bitmap02 = getResourceService().getImageResource(sCategoryID, sCategoryID + idImage02);
			
			image_01.setImageBitmap(bitmap01);
			image_02.setImageBitmap(bitmap02);
			
			// As in every handler, the animations are detached only when the static removeAfter
			// flag is set.
			if (removeAfter) {
				image_01.setAnimation(null);
				image_02.setAnimation(null);
			}
		}
	}
}
