/*
 * Checks the dashboard on start: the Russian language label, the English category captions, and a
 * saved 30 for "fw" slot 0 shown on First Words and as the total while Food hides its score. It
 * also checks that the update service is started. The second test walks every nested R class and
 * checks that each id that resolves to a packaged resource gives back an entry named like the
 * field, 193 in all.
 */
package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;

import com.ls.utalk.services.PreferencesService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTestBase {

    @Test
    public void dashboardShowsCategoriesScoresAndStartsTheUpdate() {
        PreferencesService.instance(app).saveScore("fw", 0, 30);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("Russian", text(main, R.id.label_language));
        assertEquals("First Words", text(main, R.id.label_button_firstwords));
        assertEquals("Countries", text(main, R.id.label_button_countries));
        assertEquals("30", text(main, R.id.labelscore_firstwords));
        assertFalse(shown(main, R.id.labelscore_food));
        assertEquals("30", text(main, R.id.label_main_score));
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals("com.ls.utalk.update.UpdateService", service.getComponent().getClassName());
    }

    @Test
    public void everyPackagedResourceKeepsItsIdFromR() throws Exception {
        Resources resources = app.getResources();
        int packaged = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                try {
                    // Field names cannot hold dots, so dots in the entry name become underscores
                    // before comparing. Ids with no packaged resource throw NotFoundException and
                    // are not counted.
                    assertEquals(field.getName(), resources.getResourceEntryName(field.getInt(null)).replace('.', '_'));
                    packaged++;
                } catch (Resources.NotFoundException notPackaged) {
                }
            }
        }
        assertEquals(193, packaged);
    }
}
