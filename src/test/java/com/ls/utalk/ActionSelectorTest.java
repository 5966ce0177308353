/*
 * Drives the category screen end to end. A saved score of 25 in slot 0 of "nu" is opened through
 * the dashboard's numbers button, and the test checks the title, back label, total and four
 * activity rows, where only the scored row shows its score. It then checks that each row starts
 * its game with category 5, and that a new 40 in slot 2 raises the totals to 65 on both screens
 * after back.
 */
package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ls.utalk.services.PreferencesService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActionSelectorTest extends AppTestBase {

    @Test
    public void categoryScreenListsActivitiesWithBestScoresAndOpensThem() {
        PreferencesService.instance(app).saveScore("nu", 0, 25);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.button_numbers).performClick();
        // The intent the dashboard started is reused to build the category screen, so the category
        // extra reaches it as it would in the app.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;

        ActionSelector screen = Robolectric.buildActivity(ActionSelector.class, opened).setup().get();
        assertEquals("Numbers", text(screen, R.id.label_view_title));
        assertEquals("Russian", text(screen, R.id.button_back));
        assertEquals("25", text(screen, R.id.label_main_score));
        ListView list = screen.getListView();
        String[] captions = {"Word Practice", "Easy Game", "Easy Game +", "Hard Game"};
        String[] scores = {null, "25", null, null};
        for (int row = 0; row < 4; row++) {
            View view = list.getAdapter().getView(row, null, list);
            assertEquals(captions[row], text(view, R.id.label_action_name));
            View score = view.findViewById(R.id.label_action_score);
            // Only row 1, Easy Game, holds a saved score (slot 0); the other rows hide their score
            // label.
            assertEquals(scores[row] != null, score.getVisibility() == View.VISIBLE);
        }

        Class<?>[] screens = {WordPractice.class, EasyGame.class, EasyGamePlus.class, HardGame.class};
        for (int row = 0; row < 4; row++) {
            shadowOf(list).performItemClick(row);
            Intent game = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(screens[row].getName(), game.getComponent().getClassName());
            assertEquals(5, game.getIntExtra(Constants.PARAMETER_ID_CATEGORY, -1));
        }

        PreferencesService.instance(app).saveScore("nu", 2, 40);
        // A result from a game makes the screen refresh its totals: 25 + 40 = 65, and row 3 now
        // shows 40.
        shadowOf(screen).receiveResult(new Intent(screen, HardGame.class), Activity.RESULT_OK, null);
        assertEquals("65", text(screen, R.id.label_main_score));
        assertEquals("40", text(list.getAdapter().getView(3, null, list), R.id.label_action_score));

        screen.findViewById(R.id.button_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The dashboard refreshes too when it gets the category screen's result, both on the
        // numbers label and in the total.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals("65", text(main, R.id.labelscore_numbers));
        assertEquals("65", text(main, R.id.label_main_score));
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
