/*
 * Four tests of the settings screen. The first checks that the settings button and the first menu
 * item both open Settings, and that volume and vibration are kept by Done and dropped by back. The
 * second checks that the reset row shows 30 + 20 = 50, that its dialog asks "50 → 0?", that cancel
 * keeps the scores, and that confirm zeros them and the shown medal. The third checks that picking
 * Español in the language dialog changes the dashboard captions and stores source "003". The
 * fourth checks that the language list screen moves its mark and hands index 1 back to Settings.
 */
package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.ls.utalk.services.PreferencesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

    @Test
    public void volumeAndVibrationAreKeptOnlyByDone() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.button_settings).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Fresh preferences start the volume at 50.
        assertEquals(50, ((SeekBar) settings.findViewById(R.id.seekbar_volume)).getProgress());
        ((SeekBar) settings.findViewById(R.id.seekbar_volume)).setProgress(80);
        settings.findViewById(R.id.button_vibration).performClick();
        assertEquals(R.drawable.vibrate_on, vibrationImage(settings));
        settings.findViewById(R.id.button_settings_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The default is true, so this passes only if the extra is present and false, because the
        // language was not touched.
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra(Constants.SETTINGS_LANGUAGE_CHANGED, true));

        settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(80, ((SeekBar) settings.findViewById(R.id.seekbar_volume)).getProgress());
        assertTrue(((ToggleButton) settings.findViewById(R.id.button_vibration)).isChecked());
        ((SeekBar) settings.findViewById(R.id.seekbar_volume)).setProgress(10);
        settings.findViewById(R.id.button_vibration).performClick();
        assertEquals(R.drawable.vibrate_off, vibrationImage(settings));
        settings.onBackPressed();
        // Releasing the cached service makes the next instance read stored values: 80 and
        // vibration on, so the changes made before back were dropped.
        PreferencesService.instance(app).release();
        assertEquals(80, PreferencesService.instance(app).getVolume());
        assertTrue(PreferencesService.instance(app).getVibrationState());
    }

    @Test
    public void resetRowAsksBeforeZeroingAllScores() {
        PreferencesService preferences = PreferencesService.instance(app);
        preferences.saveScore("fw", 0, 30);
        preferences.saveScore("cy", 2, 20);
        preferences.setShownMedal(1);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ListView list = settings.getListView();
        // With saved scores there are two rows, and row 0 is the reset row with the total of 30 +
        // 20 = 50.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("50", rowText(list, 0, R.id.label_from_score));

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("50 \u2192 0?"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets tasks queued on the main looper by the button run before the total is read.
        idle(0);
        assertEquals(50, preferences.calculateTotalScore());

        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, preferences.calculateTotalScore());
        // The reset also clears the shown medal set to 1 at 944.
        assertEquals(0, preferences.getShownMedal());
        list = settings.getListView();
        // With no scores left, only the language row remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("English", rowText(list, 0, R.id.label_language));
    }

    @Test
    public void languageDialogChangesTheDashboardLanguage() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.button_settings).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        Settings settings = Robolectric.buildActivity(Settings.class, opened).setup().get();
        ListView list = settings.getListView();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Español", dialog.getListView().getAdapter().getItem(1));
        // The dialog lists two languages and starts with the current one, English at index 0,
        // checked.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Español", rowText(settings.getListView(), 0, R.id.label_language));
        settings.findViewById(R.id.button_settings_done).performClick();

        // Settings' result is handed to the dashboard, which redraws its captions in Spanish.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals("Primeras palabras", text(main, R.id.label_button_firstwords));
        assertEquals("Países", text(main, R.id.label_button_countries));
        PreferencesService.instance(app).release();
        assertEquals("003", PreferencesService.instance(app).getLanguageSource());
    }

    @Test
    public void languageListScreenHandsTheNewLanguageToSettings() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        SettingsLang languages = Robolectric.buildActivity(SettingsLang.class, new Intent(settings, SettingsLang.class)).setup().get();
        ListView list = languages.getListView();
        assertEquals("English", rowText(list, 0, R.id.label_language_name));
        assertTrue(mark(list, 0));
        assertFalse(mark(list, 1));
        // The adapter reads the selection from the model on each getView, so the mark moves to row
        // 1.
        shadowOf(list).performItemClick(1);
        assertFalse(mark(list, 0));
        assertTrue(mark(list, 1));
        languages.findViewById(R.id.button_lang_back).performClick();
        Intent result = shadowOf(languages).getResultIntent();
        assertTrue(result.getBooleanExtra(Constants.SETTINGS_LANGUAGE_CHANGED, false));
        // The result carries the chosen index, 1, and the changed flag.
        assertEquals(1, result.getIntExtra(Constants.SETTINGS_LANGUAGE_CHANGE, -1));

        // The result is fed straight to Settings under the language request code, and Settings
        // turns index 1 into source "003".
        settings.onActivityResult(Constants.ACTIVITY_SETTINGS_LANGUAGE, Activity.RESULT_OK, result);
        assertEquals("003", PreferencesService.instance(app).getLanguageSource());
        assertEquals("Español", rowText(settings.getListView(), 0, R.id.label_language));
    }

    private static boolean mark(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.image_language_selected).getVisibility() == View.VISIBLE;
    }

    private static String rowText(ListView list, int row, int id) {
        return ((android.widget.TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static int vibrationImage(Settings settings) {
        // Reports which drawable resource the vibration image was last set from.
        return shadowOf(((android.widget.ImageView) settings.findViewById(R.id.image_vibration)).getDrawable()).getCreatedFromResId();
    }
}
