/*
 * Launches whatever activity the manifest marks as the launcher, as a home screen would, under
 * Robolectric, then prints the dashboard's language label, one row per category with its button
 * label and score, and the total score.
 */
package com.ls.utalk;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does and prints the dashboard: mvn -B -q test -Dtest=StartDashboard
 */
@RunWith(RobolectricTestRunner.class)
public class StartDashboard {
    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The activity comes from the launch intent, not from a named class, so the run follows
        // any change to which activity the manifest marks as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity dashboard = Robolectric.buildActivity(main, launch).setup().get();
        StringBuilder out = new StringBuilder(text(dashboard, R.id.label_language)).append('\n');
        String[] names = {"firstwords", "food", "colours", "phrases", "body", "numbers", "time", "shopping", "countries"};
        for (String name : names) {
            // The label is padded to 20 characters, so "Food" is printed followed by 16 spaces and
            // then its score.
            out.append(String.format("%-20s %s%n", text(dashboard, id("label_button_" + name)), text(dashboard, id("labelscore_" + name))));
        }
        System.out.print(out.append("Total score: ").append(text(dashboard, R.id.label_main_score)).append('\n'));
    }

    private static int id(String name) throws Exception {
        // Ids are looked up by name through reflection on R.id, so a category name without a
        // matching view id throws NoSuchFieldException.
        return R.id.class.getField(name).getInt(null);
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A view that is not VISIBLE prints as an empty string, so a hidden score leaves a blank
        // column.
        return view.getVisibility() == TextView.VISIBLE ? view.getText().toString() : "";
    }
}
