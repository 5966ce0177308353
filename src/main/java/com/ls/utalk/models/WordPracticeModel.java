/*
 * Serves the words of a category's word set 0 by list position and keeps the selected position in
 * memory.
 */
package com.ls.utalk.models;

import android.content.Context;

import com.ls.utalk.services.ResourceService;

import java.util.Map;

public class WordPracticeModel {

	private int selectedItem;
	private Map<String, String> sourceWordMap;
	private Map<String, String> targetWordMap;
	private String categoryResID;

	public WordPracticeModel(final Context context,
			final int intCategoryID) {
		ResourceService rs = ResourceService.instance(context);
		sourceWordMap = rs.getWordSet(intCategoryID, 0);
		categoryResID = rs.getCategoryId(intCategoryID);
	}

	public String getItemByIndex(final int position) {
		// The key is the category string plus the 1-based position; for example, position 0 looks
		// up the category string followed by "1". A missing key yields an empty string.
		String item = sourceWordMap.get(categoryResID + (position + 1));
		if (item == null) {
			item = "";
		}

		return item;
	}

	public int getCount() {
		// The count is the size of the word set, which assumes its keys run from 1 to that size.
		return sourceWordMap.size();
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(final int selectedItem) {
		this.selectedItem = selectedItem;
	}

}
