/*
 * Runs a practice screen for one category's words: a list of words, the selected word's picture,
 * text or script image, a voice clip from the assets, and a record-and-playback exercise.
 * Recording is a chain of callbacks. The recorder is shown by animation, then a reference clip
 * plays. When the clip completes, a UI-thread progress loop and a background record() thread start
 * together. When the loop's time runs out it sets shouldPlayImmediately and clears isRecording.
 * The recording thread then stops, plays the file back and posts the hide animation, whose end
 * re-enables the buttons. The two threads share isRecording, level and shouldPlayImmediately.
 */
package com.ls.utalk;

import android.app.ListActivity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls.utalk.adapters.WordPracticeAdapter;
import com.ls.utalk.models.WordPracticeModel;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;
import com.ls.utalk.utils.SoundUtil;
import com.ls.utalk.views.RecordView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class WordPractice extends ListActivity {

	public static final String TAG = WordPractice.class.getSimpleName();

	private WordPracticeModel model;
	private WordPracticeAdapter adapter;

	private ImageButton buttonPlayRecorded;
	private ImageButton buttonRecord;
	private ImageButton buttonPlay;
	private TextView translit;
	private TextView word;
	private ImageView imageWord;
	private ImageView image;
	private RecordView recorderView;
	private MediaPlayer player;

	/**
	 * Twice the reference clip length in milliseconds. sleepTime is one hundredth of it, so the
	 * progress loop advances in 100 ticks.
	 */
	private long animationLength;
	private long sleepTime;
	private long timeOfRecording;
	/**
	 * Written on the UI thread and read by the recording thread's loop. The volatile keyword makes
	 * a change seen by that loop.
	 */
	private volatile boolean isRecording;
	private boolean isManSaying = true;
	/**
	 * Layout text size in pixels. displayWord restores it before shrinking, so a short word after
	 * a long one is not left small.
	 */
	private float wordTextSize;
	/**
	 * Set only by doSelectNextWord, so onListItemClick scrolls the list for next-button moves and
	 * not for taps.
	 */
	private boolean manualRequest = false;
	/**
	 * Set only when the timed recording ends, so record() plays the take back. Stopping through
	 * doClose or onDestroy leaves it false, so nothing plays.
	 */
	private boolean shouldPlayImmediately = false;
	private boolean isScriptImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_word_practice);

		// initializeWidgets hands over the adapter, so the model must exist first. fillWidgets
		// then shows the first word without playing it.
		initializeModel();
		initializeWidgets();
		fillWidgets();
	}

	private void initializeModel() {
		model = new WordPracticeModel(this, getCategoryID());
		adapter = new WordPracticeAdapter(this, model);
	}

	private void initializeWidgets() {
		final ResourceService rs = ResourceService.instance(this);
		final PreferencesService ps = PreferencesService.instance(this);
		isScriptImage = ps.getUseScriptImage();

		final Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setText(rs.getCategoryName(getCategoryID()));
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doClose();
			}
		});

		final ImageButton buttonNextWord = (ImageButton) findViewById(R.id.button_next_word);
		buttonNextWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSelectNextWord();				
			}
		});
		
		recorderView = (RecordView) findViewById(R.id.recorder_view);
		recorderView.setVisibility(View.INVISIBLE);
		
				
		final TextView labelTitle = (TextView) findViewById(R.id.label_view_title);
		labelTitle.setText(rs.getTextResource(Constants.RES_WORD_PRACTICE));

		buttonPlay = (ImageButton) findViewById(R.id.button_play);
		buttonPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playWord(true);
			}
		});

		buttonPlayRecorded = (ImageButton) findViewById(R.id.button_playback);
		buttonPlayRecorded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playRecordedAudio();
			}
		});
		
		buttonRecord = (ImageButton) findViewById(R.id.button_record);
		buttonRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recordWord();
			}
		});
		
		image = (ImageView) findViewById(R.id.image_word_representation);
		word = (TextView) findViewById(R.id.label_word_in_target_language);
		// Read before displayWord shrinks anything, so it holds the layout's own size.
		wordTextSize = word.getTextSize();
		translit = (TextView) findViewById(R.id.label_translit_in_target_language);
		imageWord = (ImageView) findViewById(R.id.image_script_word_representation);
		
		if (rs.isTargetTranslit()) {
			LinearLayout translitLayout = (LinearLayout) findViewById(R.id.linear_layout_translit);
			translitLayout.setVisibility(View.VISIBLE);
			// When transliteration is shown, its layout is placed below the script image holder.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.BELOW, R.id.holder_script_image_word_in_target_language);
			translitLayout.setLayoutParams(param);
		}
		
		if (isScriptImage) {
			// INVISIBLE rather than GONE, so the text label keeps its space while the script image
			// shows.
			findViewById(R.id.holder_label_word_in_target_language).setVisibility(View.INVISIBLE);
			findViewById(R.id.holder_script_image_word_in_target_language).setVisibility(View.VISIBLE);
		}

		setListAdapter(adapter);
	}

	private void fillWidgets() {
		model.setSelectedItem(0);
		displayWord();
	}

	private int getCategoryID() {
		// Without the category extra this throws. initializeModel already calls it during
		// onCreate, so the screen fails to open.
		int categoryId = getIntent().getIntExtra(Constants.PARAMETER_ID_CATEGORY, Constants.UNKNOWN_ID);
		if (categoryId == Constants.UNKNOWN_ID) {
			throw new IllegalStateException("Uninitialized category ID in activity selector");
		}
		return categoryId;
	}

	private void doClose() {
		isRecording = false;
		setResult(RESULT_OK);
		finish();
	}

	private void doSelectNextWord() {
		final int selectedPosition = model.getSelectedItem();
		// Stops at the last row. With 10 words and position 9 selected, nothing moves.
		if (selectedPosition < getListView().getCount() - 1) {
			int position = selectedPosition + 1;
			buttonPlayRecorded.setVisibility(View.GONE);
			model.setSelectedItem(position);
			manualRequest = true;
			getListView().setSelection(position);
			// Routing through performItemClick runs onListItemClick, so display, playback and
			// next-button state update as for a tap. getView with no convertView builds a fresh
			// row only to pass as the clicked view.
			getListView().performItemClick(getListView().getAdapter().getView(position, null, null), position, position);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		buttonPlayRecorded.setVisibility(View.GONE);
		model.setSelectedItem(position);
		displayWord();
		playWord(false);
		adapter.notifyDataSetChanged();
		if (manualRequest) {
			// After a next-button move past row 3, the list scrolls so the chosen row is third
			// from the top. For example, position 6 makes row 4 the first visible one.
			if (position > 3)
				getListView().setSelection(position - 2);
			manualRequest = false;
		}
		// The next button is disabled on the last row, for example position 9 of 10.
		if (adapter.getCount() == position + 1) {
			ImageButton next_button = (ImageButton) findViewById(R.id.button_next_word);
			next_button.setEnabled(false);
		}
		else {
			ImageButton next_button = (ImageButton) findViewById(R.id.button_next_word);
			next_button.setEnabled(true);
		}
	}

	private void displayWord() {
		ResourceService rs = ResourceService.instance(this);
		String categoryID = rs.getCategoryId(getCategoryID());

		// Category id followed by the 1-based word number. For example, selected item 2 appends 3.
		String textResourceID = categoryID + (model.getSelectedItem() + 1);
        Bitmap bitmap = rs.getImageResource(categoryID, textResourceID); 
        image.setImageBitmap(bitmap); 
		
        String wordText = rs.getTargetTextResource(textResourceID);
        if (wordText == null)
        	wordText = "";
        word.setText(wordText);
        // getTextSize gives pixels, so the size is set back in pixels
        word.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSize);
        // shrink the text until it fits the label width
        boolean good = false;
        // Each pass measures the text with the current paint and lowers the size by half a pixel
        // until the width is at most 295 pixels.
        while (!good) {
			TextPaint tp = word.getPaint();
			if (tp.measureText(wordText) > 295) {
				float size = word.getTextSize();
				size -= 0.5;
				word.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			} else
				good = true;
		}

		if (isScriptImage) {
			Bitmap scriptBitmap = rs.getScriptImageResource(textResourceID);
	        imageWord.setImageBitmap(scriptBitmap);
		}

		if (rs.isTargetTranslit()) {
	        translit.setText(rs.getTargetTranslitTextResource(textResourceID));
		}
    }

	private void sayWordBeforeRecording() {
		ResourceService rs = ResourceService.instance(this);
		String categoryID = rs.getCategoryId(getCategoryID());
		int phraseNumber = model.getSelectedItem() + 1;
		// Always the male clip. doLaunchRecordingAnimation also looks up the male length, so the
		// timing matches what was heard.
		playAudio("m", categoryID, phraseNumber, new SayWordBeforeRecordingListener());
	}

	private void playWord(boolean shouldRepeat) {
		if (!shouldRepeat) {
			// Switches between male and female voice on each new selection, while a repeat keeps
			// the voice. It starts true, so the first selection plays the female voice.
			isManSaying = !isManSaying;
		}
		String sex = isManSaying ? "m" : "f";
		ResourceService rs = ResourceService.instance(this);
		String categoryID = rs.getCategoryId(getCategoryID());
		playAudio(sex, categoryID, model.getSelectedItem() + 1);
	}

	private void playAudio(String sex, String categoryID, int phraseNumber) {
		playAudio(sex, categoryID, phraseNumber, null);
	}

	private void playAudio(String sex, String categoryID, int phraseNumber, MediaPlayer.OnCompletionListener completingListener) {
		// Stops and releases any earlier player before making a new one, so only one clip plays
		// and the old native player is freed.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}

		try {
			player = new MediaPlayer();
			// Asset path is audio/<category>/<sex><category><number>.mp3.
			String audioFile = "audio/" + categoryID + "/" + sex + categoryID + phraseNumber + ".mp3";
			AssetFileDescriptor fd = getAssets().openFd(audioFile);
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The player no longer needs the descriptor once setDataSource returns.
			fd.close();
			player.prepare();
			SoundUtil.setupVolume(player, PreferencesService.instance(this));
			if (completingListener != null) {
				player.setOnCompletionListener(completingListener);
			}
			player.start();
		} catch (IOException e) {
			Log.e("PlayRecordActivity", "[initPlayer]", e);
		}
	}

	private void playRecordedAudio() {
		play();		
	}
	
	
	private void recordWord() {
		// These stay disabled for the whole recording chain and are re-enabled only in
		// notifyRecorderIsHidden.
		buttonRecord.setEnabled(false);
		buttonPlayRecorded.setEnabled(false);
		buttonPlay.setEnabled(false);
		recorderView.setProgress(0);
		recorderView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_recorder);
		animation.setAnimationListener(new ShowRecorderAnimationListener());
		recorderView.setAnimation(animation);
	}
	
	private void doLaunchRecordingAnimation() {
		final ResourceService rs = ResourceService.instance(this);
		final String sCategoryID = rs.getCategoryId(getCategoryID());
		final String audioId = "m" + sCategoryID + (model.getSelectedItem() + 1);
		final Map<String, Float> map = rs.getAudioLengthMap(getCategoryID(), "m");
		final Float length = map.get(audioId);
		// The map gives seconds. A length of 1.5 gives 1500 ms, a 3000 ms animation and 30 ms
		// ticks. A missing entry yields null, and unboxing it throws.
		long audioLength = (long)(1000 * length.floatValue());
		animationLength = 2 * audioLength;
		sleepTime = animationLength / 100;
		timeOfRecording = 0;
		// Reposts itself every sleepTime on the UI thread, showing elapsed time as a percentage
		// with the latest level from the recording thread. Once elapsed time reaches
		// animationLength it ends the recording instead.
		recorderView.post(new Runnable() {

			@Override
			public void run() {
				if (timeOfRecording < animationLength) {
					timeOfRecording += sleepTime;
					// With 30 ms ticks of 3000 ms, five ticks give 150 ms, which is 5 percent.
					int progress = (int)(100.f * timeOfRecording / animationLength);
					recorderView.setProgress(progress);
					recorderView.setLevels(level);
					Log.d("XXX", "record level : " + level);
					recorderView.postDelayed(this, sleepTime);
				}
				else {
					notifySaveRecording();
				}
			}
		});
	}
	
	private void doLaunchRecording() {
		isRecording = true;
		// read blocks, so recording runs off the UI thread until isRecording is cleared.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				record();
			}});
		t.start();
	}

	private void doStopRecording() {
		isRecording = false;
	}
	
	private void notifySaveRecording() {
		// Set before isRecording is cleared, so the flag is already true when the recording loop
		// exits and checks it.
		shouldPlayImmediately = true;
		doStopRecording();
	}
	
	private void startHideMicAnimation() {
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_recorder);
		animation.setAnimationListener(new HideRecorderAnimationListener());
		recorderView.startAnimation(animation);
	} 
	
	private void notifyWordSaidBeforeRecording() {
        // The progress loop and the recording thread start together, right after the reference
        // clip ends.
        doLaunchRecordingAnimation();
        doLaunchRecording();
	}
	
	private void notifyRecorderIsShown() {
        sayWordBeforeRecording();
	}
	
	private void notifyRecorderIsHidden() {
        buttonRecord.setEnabled(true);
        buttonPlayRecorded.setEnabled(true);
        buttonPlay.setEnabled(true);
        recorderView.setVisibility(View.INVISIBLE);
        buttonPlayRecorded.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		// Ends a recording still running and stops and releases the player, so both end with the
		// activity.
		isRecording = false;
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	public void play() {
		// Called on the recording thread after a timed take and on the UI thread from the playback
		// button. The byte count is halved to get the number of 16-bit samples.
		File file = new File(Environment.getExternalStorageDirectory(), "test.raw");
		int musicLength = (int) (file.length() / 2);
		short[] music = new short[musicLength];

		try {
			InputStream is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);

			int i = 0;
			while (dis.available() > 0) {
				// readShort reads big-endian, matching what writeShort wrote in record().
				music[i] = dis.readShort();
				i++;
			}
			dis.close();

			// 11025 Hz mono 16-bit PCM, matching record(). In stream mode, write hands over all
			// samples after play starts.
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, musicLength, AudioTrack.MODE_STREAM);
			audioTrack.setStereoVolume(1.5f, 1.5f);
			audioTrack.play();
			audioTrack.write(music, 0, musicLength);
		} catch (Throwable t) {
			Log.e("AudioTrack", "Playback Failed");
		}
		// The recorder is visible only during the recording chain, so button playback skips the
		// hide animation. The post moves the animation onto the UI thread.
		if (recorderView.getVisibility() == View.VISIBLE) {
			recorderView.post(new Runnable() {
				
				@Override
				public void run() {
					startHideMicAnimation();					
				}
			});
		}
	}

	public void record() {
		int frequency = 11025;
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		File file = new File(Environment.getExternalStorageDirectory(), "test.raw");
		// Deletes the old file so each take replaces the previous one.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			throw new IllegalStateException("Failed to create " + file.toString());
		}

		try {
			OutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			DataOutputStream dos = new DataOutputStream(bos);

			// Buffer of the minimum size; read returns how many shorts it filled.
			int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);

			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding,
					bufferSize);

			short[] buffer = new short[bufferSize];
	        short max = 0;
			audioRecord.startRecording();

			while (isRecording) {
				int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
				for (int i = 0; i < bufferReadResult; i++) {
					dos.writeShort(buffer[i]);
		            // Scales each sample's magnitude to 0–100 with integer division. For example,
		            // -16384 gives 1638400/32767 = 50.
		            short x = (short)(100*Math.abs(buffer[i])/32767);
		            if (x > max){
		                max = x;
		            }
				}
				// The chunk's peak is published for the progress loop, then reset so each chunk
				// reports its own peak.
				level = max;
	            max = 0;
			}

			audioRecord.stop();
			audioRecord.release();
			dos.close();
		} catch (Throwable t) {
			Log.e("AudioRecord", "Recording Failed");
		}
		// Only the timed end plays back; the flag is cleared so a later stop does not replay.
		if (shouldPlayImmediately) {
			shouldPlayImmediately = false;
			play();
		}
	}
	
    /**
     * Fires when the reference clip finishes, starting the progress loop and the recording.
     */
    private class SayWordBeforeRecordingListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			notifyWordSaidBeforeRecording();
		}		
	}
    
    /**
     * Its end starts the reference clip.
     */
    private class ShowRecorderAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			notifyRecorderIsShown();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {			
		}

		@Override
		public void onAnimationStart(Animation animation) {			
		}		
	}
    
    /**
     * Its end restores the buttons and shows the playback button.
     */
    private class HideRecorderAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			notifyRecorderIsHidden();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {			
		}

		@Override
		public void onAnimationStart(Animation animation) {		
		}	
	}
    
    /**
     * Peak of the latest recorded chunk on a 0–100 scale, written by the recording thread and read
     * by the progress loop.
     */
    short level = 0;
}
