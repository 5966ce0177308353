package com.ls.utalk.adapters;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ls.utalk.R;
import com.ls.utalk.models.WordPracticeModel;

public class WordPracticeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private WordPracticeModel model;

    /**
     * Class represents ViewHolder pattern (for better performance) Holds references to Views, that
     * contain the word textview
     */
    public static class ViewHolder {
        public TextView label;
        public float textSize;
    }

    public WordPracticeAdapter(Context context, WordPracticeModel model) {
        this.model = model;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The row count comes straight from the model.
     */
    public int getCount() {
        return model.getCount();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.list_item_word_practice, null);
            holder.label = (TextView) contentView.findViewById(R.id.label_word_name);
            holder.textSize = holder.label.getTextSize();

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        String text = model.getItemByIndex(position);
        holder.label.setText(text);
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);

        // Shrink the word until it fits
        boolean good = false;
        // Same shrink loop as the dashboard adapter, but with a 295 px limit. Each word starts
        // from the layout's size, so a recycled row doesn't keep the size of its last word.
        while (!good) {
            TextPaint tp = holder.label.getPaint();
            if (tp.measureText(text) > 295) {
                float size = holder.label.getTextSize();
                size = (float) (size - 0.5);
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            } else {
                good = true;
            }
        }

        // Every row gets its color set, because a recycled view may still carry the selected color
        // from an earlier position.
        if (model.getSelectedItem() == position) {
            holder.label.setTextColor(inflater.getContext().getResources()
                    .getColorStateList(R.color.word_practice_text_selected));
        } else {
            holder.label.setTextColor(inflater.getContext().getResources().getColorStateList(R.color.word_practice_text));
        }

        return contentView;
    }
}
