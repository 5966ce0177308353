/*
 * Records microphone audio to one file in the app folder by switching between two states. Each
 * process() call either starts or stops the single MediaRecorder and then swaps the current state.
 * StateRecording starts recording and hands over to StateStopped. StateStopped stops and resets
 * the recorder and hands back to the same StateRecording instance, so the pair keeps alternating.
 * Call release() once at the end, because the model holds the recorder for its whole life.
 */
package com.ls.utalk.models.recording;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordModel {

	public static final int STATE_RECORDING = 1;

	public static final int STATE_STOPPED = 2;

	public final static String SD_CARD_APPLICATION_PATH = "/sdcard/uTalk";

	private String recordPath;
	
	private ArrayList<String> pathList;

	private final MediaRecorder recorder = new MediaRecorder();

	private ModelState state;

	public RecordModel(Context context) {

		File directory = new File(SD_CARD_APPLICATION_PATH);

		// Check if exist
		if (!directory.exists()) {
			// Makes sure the folder exists, so the output file below has a directory to go in.
			directory.mkdir();
		}

		// Starts in the state whose process() begins a recording.
		state = new StateRecording();
		
		pathList = new ArrayList<>();
	}

	public void process() {
		state.process();
	}

	int getStateId() {
		return state.getStateId();
	}

	private abstract class ModelState {
		abstract int getStateId();

		abstract void process();
	}

	private class StateRecording extends ModelState {
		private ModelState nextState;

		private StateRecording() {
			nextState = new StateStopped(this);
		}

		@Override
		int getStateId() {
			// While this state is current the recorder is idle, so the id reports STATE_STOPPED.
			return STATE_STOPPED;
		}

		@Override
		void process() {

			try {
				recordPath = SD_CARD_APPLICATION_PATH + "/temp.3gp";

				// MediaRecorder needs source, format, encoder and output file set in this order,
				// and prepare() before start().
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(recordPath);
				recorder.prepare();
				recorder.start();
				// The state changes only after start() succeeds.
				state = nextState;

			} catch (IOException e) {
				// Nothing was started, so the state stays and the recorder is reset for the next
				// try.
				Log.d("RecordActivity", "Message : " + e.getMessage(), e);
				recorder.reset();
			}

		}		
	}

	private class StateStopped extends ModelState{
		private ModelState nextState;

		public StateStopped(ModelState nextState) {
			this.nextState = nextState;
		}

		@Override
		int getStateId() {
			return STATE_RECORDING;			
		}

		@Override
		void process() {
			recorder.stop();
			// reset() returns the recorder to its idle state, so the next StateRecording.process()
			// can configure it again.
			recorder.reset();
			state = nextState;			
		}
		
	}

	public void release() {
		recorder.release();		
	}

	public ArrayList<String>  getPathList() {
		return pathList;
	}
	
	public String getRecordPath(){
		return recordPath;
	}
}
