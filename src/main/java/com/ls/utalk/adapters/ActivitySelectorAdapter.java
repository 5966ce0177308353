package com.ls.utalk.adapters;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ls.utalk.ActionSelector;
import com.ls.utalk.Constants;
import com.ls.utalk.R;
import com.ls.utalk.models.ActivitySelectorModel;
import com.ls.utalk.services.ResourceService;

/**
 * Adapter for the Dashboard activity list that displays list of possible activities UI: WP, EG,
 * EG+, HG and scores of each activity (Except WP, because there is no score for it)
 */
public class ActivitySelectorAdapter extends BaseAdapter {
    /**
     * Fixed row count. It must match the positions handled by getItemScore and getItemCaption (0
     * to 3), which throw for any other position.
     */
    private static final int ITEM_COUNT = 4;
    private ActivitySelectorModel model;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Class represents ViewHolder pattern (for better performance) Holds references to Views, that
     * contain two textviews (caption and score)
     */
    private static class ViewHolder {
        TextView label;
        TextView score;
        float labelTextSize;
    }

    /**
     * Constructor of the class
     * 
     * @param context
     *            - context, in which adapter is used
     * @param model
     *            - the model, that contains information about activities
     */
    public ActivitySelectorAdapter(Context context, ActivitySelectorModel model) {
        this.context = context;
        this.model = model;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ITEM_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, returned as an Integer, not a model object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.list_item_action_selector, null);
            holder.label = (TextView) contentView.findViewById(R.id.label_action_name);
            holder.labelTextSize = holder.label.getTextSize();
            holder.score = (TextView) contentView.findViewById(R.id.label_action_score);
            // The holder is kept in the tag so a recycled row reuses its TextViews instead of
            // looking them up again.
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        String text = getItemCaption(position);

        // Shrink the caption until it fits
        boolean good = false;
        // Lowers the label's text size by half a pixel per pass until the caption measures no
        // wider than 200 px, e.g. 20 px, then 19.5, 19.0 and so on. Each caption starts from the
        // layout's size, so a recycled row doesn't keep the size left by its previous caption.
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.labelTextSize);
        while (!good) {
            TextPaint tp = holder.label.getPaint();
            if (tp.measureText(text) > 200) {
                float size = holder.label.getTextSize();
                size = (float) (size - 0.5);
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            } else {
                good = true;
            }
        }

        holder.label.setText(getItemCaption(position));

        // Do not show score if it is zero (always the case for WP)
        int score = getItemScore(position);
        // INVISIBLE rather than GONE keeps the score's space, so every row keeps the same layout.
        if (score == 0) {
            holder.score.setVisibility(View.INVISIBLE);
        } else {
            holder.score.setVisibility(View.VISIBLE);
            holder.score.setText(new Integer(score).toString());
        }
        return contentView;
    }

    /**
     * Gets the score of activity by position
     * 
     * @param position
     *            - position of activity in the list
     * @return score of activity
     */
    private int getItemScore(int position) {
        // Position 0 always scores zero, so getView hides its score. Positions 1 to 3 read the
        // model's scores.
        int score;
        switch (position) {
        case ActionSelector.ITEM_WORD_PRACTICE:
            score = 0;
            break;
        case ActionSelector.ITEM_EASY_GAME:
            score = model.getEasyGameScore();
            break;
        case ActionSelector.ITEM_EASY_GAME_PLUS:
            score = model.getEasyGamePlusScore();
            break;
        case ActionSelector.ITEM_HARD_GAME:
            score = model.getHardGameScore();
            break;
        default:
            throw new IllegalArgumentException("Request to wrong score item detected. Index = "
                    + position);
        }

        return score;
    }

    /**
     * Gets the name (title) of activity by its position
     * 
     * @param position
     *            - position of activity in the list
     * @return name (title) of activity
     */
    private String getItemCaption(int position) {
        String textResource;
        ResourceService rs = ResourceService.instance(context);

        // Positions must line up with getItemScore. Position 2 reuses the "eg" caption with " +"
        // appended.
        switch (position) {
        case ActionSelector.ITEM_WORD_PRACTICE:
            textResource = rs.getTextResource(Constants.RES_WORD_PRACTICE);
            break;
        case ActionSelector.ITEM_EASY_GAME:
            textResource = rs.getTextResource(Constants.RES_EASY_GAME);
            break;
        case ActionSelector.ITEM_EASY_GAME_PLUS:
            textResource = rs.getTextResource(Constants.RES_EASY_GAME) + " +";
            break;
        case ActionSelector.ITEM_HARD_GAME:
            textResource = rs.getTextResource(Constants.RES_HARD_GAME);
            break;
        default:
            throw new IllegalArgumentException("Request to wrong list item detected. Index = "
                    + position);
        }

        return textResource;
    }
}
