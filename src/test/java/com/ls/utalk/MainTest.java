package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ls.utalk.services.PreferencesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void dashboardShowsCategoriesAndScores() {
        PreferencesService.instance(RuntimeEnvironment.getApplication()).saveScore("fw", 0, 30);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("Russian", ((TextView) main.findViewById(R.id.label_language)).getText().toString());
        assertEquals("First Words", ((TextView) main.findViewById(R.id.label_button_firstwords)).getText().toString());
        assertEquals("30", ((TextView) main.findViewById(R.id.labelscore_firstwords)).getText().toString());
        assertEquals("30", ((TextView) main.findViewById(R.id.label_main_score)).getText().toString());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals("com.ls.utalk.update.UpdateService", service.getComponent().getClassName());
    }
}
