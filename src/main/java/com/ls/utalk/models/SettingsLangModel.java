/*
 * Exposes the language list of ResourceService by index and count, and keeps the selected index in
 * memory only.
 */
package com.ls.utalk.models;

import android.content.Context;

import com.ls.utalk.services.ResourceService;

public class SettingsLangModel {

    private ResourceService rs;
    /**
     * Starts at 0 and is never stored anywhere by this class.
     */
    private int selected;

    public SettingsLangModel(final Context context) {
        rs = ResourceService.instance(context);
    }

    public String getItemByIndex(final int position) {
        return rs.getLanguageByIndex(position);
    }

    public int getCount() {
        return rs.getLanguageCount();
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(final int selected) {
        this.selected = selected;
    }
}
