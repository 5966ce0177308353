/*
 * Builds the rows of a settings list: when showScore is true, a score-reset row showing the total
 * score and then a language row; otherwise only the language row. getView turns the list position
 * into one of the two item constants, inflates that row's layout and fills it from
 * PreferencesService and ResourceService. A nested ShapeDrawable subclass paints a shape white and
 * then outlines it.
 */
package com.ls.utalk.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ls.utalk.R;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;

/**
 * Adapter for the settings list: score reset row and language selection row
 */
public class SettingsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Decides whether the reset row exists; both getCount and the position shift in getView depend
     * on it.
     */
    private boolean showScore;

    public static final int ITEM_RESET_SCORES = 0;
    public static final int ITEM_SELECT_LANGUAGE = 1;

    /*
     * Holder of list row
     */
    private class BaseHolder {
    }

    /*
     * Holder of row for reseting score
     */
    private class ResetScoreHolder extends BaseHolder {
        TextView labelFromScore;
        TextView labelToScore;
    }

    /*
     * Holder of row for selecting language
     */
    private class LanguageHolder extends BaseHolder {
        TextView labelLanguage;
    }

    public SettingsListAdapter(Context context, boolean showScore) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.showScore = showScore;

    }

    /**
     * For example, showScore false gives one row, which getView shows as the language row.
     */
    public int getCount() {
        // -1 if Score not shown
        return showScore ? 2 : 1;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder = null;
        // Without the reset row, list position 0 must map to ITEM_SELECT_LANGUAGE (1), so the
        // position is moved up by one.
        if (!showScore) {
            position++;
        }

        // The reset row is only built when scores are shown; with showScore false, position 0 has
        // already become 1 above.
        if ((position == ITEM_RESET_SCORES) && showScore) {
            convertView = inflater.inflate(R.layout.list_item_settings_reset_score, null);
            holder = new ResetScoreHolder();

            ((ResetScoreHolder) holder).labelFromScore = ((TextView) convertView.findViewById(R.id.label_from_score));
            ((ResetScoreHolder) holder).labelToScore = ((TextView) convertView.findViewById(R.id.label_to_score));

            // Only the "from" label gets a value here, the sum returned by calculateTotalScore.
            PreferencesService ps = PreferencesService.instance(context);
            ((ResetScoreHolder) holder).labelFromScore.setText(Integer.toString(ps.calculateTotalScore()));
        }

        // Reached for list position 1 when scores are shown, or position 0 when they are not.
        if (position == ITEM_SELECT_LANGUAGE) {
            convertView = inflater.inflate(R.layout.list_item_settings_language, null);
            holder = new LanguageHolder();
            ((LanguageHolder) holder).labelLanguage = ((TextView) convertView.findViewById(R.id.label_language));

            PreferencesService ps = PreferencesService.instance(context);
            ResourceService rs = ResourceService.instance(context);

            ((LanguageHolder) holder).labelLanguage.setText(rs.getLanguageByKey(ps.getLanguageSource()));
        }

        // A fresh row is inflated on every call, and the tag stores the holder built for it.
        convertView.setTag(holder);
        return convertView;
    }

    private static class ListItemBackgroundDrawable extends ShapeDrawable {
        /**
         * Its style is fixed to STROKE in the constructor; callers set its color and width through
         * getStrokePaint.
         */
        private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ListItemBackgroundDrawable(Shape s) {
            super(s);
            mStrokePaint.setStyle(Paint.Style.STROKE);
        }

        public Paint getStrokePaint() {
            return mStrokePaint;
        }

        @Override
        protected void onDraw(Shape s, Canvas c, Paint p) {
            // Shape background
            p.setColor(Color.WHITE);
            // The fill pass reuses the supplied paint set to white, then the same shape is drawn
            // again as an outline.
            s.draw(c, p);
            // Shape border
            s.draw(c, mStrokePaint);
        }
    }

}
