/*
 * Builds the rows of a ListView of languages from a shared SettingsLangModel: each row shows one
 * language name and an image that is visible only on the model's selected index. The row count,
 * names and selection are read from the model on every call, so a change of selection shows once
 * the list redraws its rows. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.ls.utalk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.utalk.R;
import com.ls.utalk.models.SettingsLangModel;

/**
 * Adapter for the language list: the language names, with the model's selected one marked.
 */
public class SettingsLangAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private SettingsLangModel model;

    /**
     * Holds the row's name label and selection mark
     */
    private static class ViewHolder {
        TextView label;
        ImageView selected;
    }

    public SettingsLangAdapter(Context context, SettingsLangModel model) {
        this.model = model;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return model.getCount();
    }

    /**
     * Returns the position itself, not the language name; callers that need the name get it from
     * the model by index.
     */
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
            contentView = inflater.inflate(R.layout.list_item_language_selector, null);
            holder.label = (TextView) contentView.findViewById(R.id.label_language_name);
            holder.selected = (ImageView) contentView.findViewById(R.id.image_language_selected);
            // The holder is stored in the tag so a recycled row skips the findViewById lookups in
            // the else branch.
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        holder.label.setText(model.getItemByIndex(position));
        // INVISIBLE keeps the mark's space in the row layout, unlike GONE, so every row keeps the
        // same layout width.
        holder.selected.setVisibility(model.getSelected() == position ? View.VISIBLE : View.INVISIBLE);

        return contentView;
    }
}
