/*
 * Drives the WordPractice screen for the numbers category under Robolectric, using helpers from
 * AppTestBase that read text and visibility, record the clips played and advance the main looper.
 * The first test checks which word, transliteration, picture and clip follow each list click or
 * next-word button press, including the last word. The second test feeds a fake microphone, runs a
 * recording through to playback, and checks the logs and the redraw requests of the recorder view.
 * The third test checks the word's text size on an xhdpi screen.
 */
package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.utalk.views.RecordView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class WordPracticeTest extends AppTestBase {

    @Test
    public void selectingWordsShowsAndPlaysThemInTurnsOfVoice() throws Exception {
        WordPractice screen = start(WordPractice.class, Constants.CATEGORY_NUMBERS);
        assertEquals("Numbers", text(screen, R.id.button_back));
        assertEquals("Word Practice", text(screen, R.id.label_view_title));
        assertEquals("Один", text(screen, R.id.label_word_in_target_language));
        assertEquals("Odin", text(screen, R.id.label_translit_in_target_language));
        assertTrue(shown(screen, R.id.linear_layout_translit));
        // Opening the screen shows the first word but plays nothing until a word is chosen.
        assertTrue(played.isEmpty());

        ListView list = screen.getListView();
        // Item 2 is the third number, so "Три" is shown and fnu3 plays; the play button then
        // replays the same clip.
        shadowOf(list).performItemClick(2);
        assertEquals("Три", text(screen, R.id.label_word_in_target_language));
        assertEquals("Tri", text(screen, R.id.label_translit_in_target_language));
        assertNotNull(((ImageView) screen.findViewById(R.id.image_word_representation)).getDrawable());
        assertEquals(clip("audio/nu/fnu3.mp3"), lastPlayed());
        screen.findViewById(R.id.button_play).performClick();
        assertEquals(clip("audio/nu/fnu3.mp3"), lastPlayed());

        // Each step alternates the voice prefix of the clip: 3 plays fnu3, 4 plays mnu4 and 5
        // plays fnu5.
        screen.findViewById(R.id.button_next_word).performClick();
        assertEquals("Четыре", text(screen, R.id.label_word_in_target_language));
        assertEquals(clip("audio/nu/mnu4.mp3"), lastPlayed());
        screen.findViewById(R.id.button_next_word).performClick();
        assertEquals(clip("audio/nu/fnu5.mp3"), lastPlayed());

        // Item 9 is the last word, so next-word is disabled, and a click on it must neither play a
        // clip nor change the word.
        shadowOf(list).performItemClick(9);
        assertEquals("Десять", text(screen, R.id.label_word_in_target_language));
        assertFalse(screen.findViewById(R.id.button_next_word).isEnabled());
        int count = played.size();
        screen.findViewById(R.id.button_next_word).performClick();
        assertEquals(count, played.size());
        assertEquals("Десять", text(screen, R.id.label_word_in_target_language));
    }

    @Test
    public void recordingSaysTheWordRecordsThenPlaysBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtomicInteger reads = new AtomicInteger();
        // Every read fills the buffer with 16384, about half of the 16-bit range, so the level
        // meter sees a steady loud signal. The 5 ms sleep makes recording take real time, and the
        // counter lets the test wait for actual reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 16384);
                reads.incrementAndGet();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the recording thread can still see that it
                    // was asked to stop.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        WordPractice screen = start(WordPractice.class, Constants.CATEGORY_NUMBERS);
        RecordView recorder = (RecordView) screen.findViewById(R.id.recorder_view);
        screen.findViewById(R.id.button_record).performClick();
        assertTrue(shown(screen, R.id.recorder_view));
        assertFalse(screen.findViewById(R.id.button_play).isEnabled());
        // After the record click, the word's own clip (mnu1 for the first word) plays before any
        // recording is read.
        idle(300);
        assertEquals(clip("audio/nu/mnu1.mp3"), lastPlayed());
        idle(1000);
        // Recording runs on another thread, so the test polls for up to about 5 seconds until at
        // least three reads have happened before it checks progress.
        for (int wait = 0; wait < 500 && reads.get() < 3; wait++) {
            Thread.sleep(10);
        }
        idle(500);
        assertTrue(recorder.getProgress() > 1);
        // The take is written to test.raw on external storage, which is why the storage state is
        // set to mounted first.
        File take = new File(Environment.getExternalStorageDirectory(), "test.raw");
        // The end of recording reaches the UI through the main looper, so each poll advances the
        // looper by 100 ms until the playback button shows.
        for (int wait = 0; wait < 500 && !shown(screen, R.id.button_playback); wait++) {
            idle(100);
            Thread.sleep(10);
        }
        assertTrue(shown(screen, R.id.button_playback));
        assertFalse(shown(screen, R.id.recorder_view));
        assertTrue(screen.findViewById(R.id.button_record).isEnabled());
        assertTrue(take.length() > 0);

        // Playback is seen only through AudioTrack log entries: there must be new ones, none may
        // say "Playback Failed", and nothing may be logged under AudioRecord.
        int tracks = ShadowLog.getLogsForTag("AudioTrack").size();
        screen.findViewById(R.id.button_playback).performClick();
        assertTrue(ShadowLog.getLogsForTag("AudioTrack").size() > tracks);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AudioTrack")) {
            assertFalse(item.msg.equals("Playback Failed"));
        }
        assertTrue(ShadowLog.getLogsForTag("AudioRecord").isEmpty());

        // setProgress and setLevels must each request a redraw, even when the value is 0.
        shadowOf(recorder).clearWasInvalidated();
        recorder.setProgress(0);
        assertTrue(shadowOf(recorder).wasInvalidated());
        shadowOf(recorder).clearWasInvalidated();
        recorder.setLevels(0);
        assertTrue(shadowOf(recorder).wasInvalidated());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void wordKeepsTheLayoutSizeOnADenseScreen() {
        WordPractice screen = start(WordPractice.class, Constants.CATEGORY_NUMBERS);
        // getTextSize returns pixels, and the xhdpi qualifier scales by 2, so 56 is the layout's
        // size after the platform's own density scaling; any further scaling in code would change
        // it.
        assertEquals(56f, ((TextView) screen.findViewById(R.id.label_word_in_target_language)).getTextSize(), 0.01f);
    }
}
