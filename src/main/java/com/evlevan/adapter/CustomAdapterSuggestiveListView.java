package com.evlevan.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Suggestion list adapter: one row a brand or composition name.
 */
public class CustomAdapterSuggestiveListView extends ArrayAdapter<String> {

	public CustomAdapterSuggestiveListView(Context context, ArrayList<String> names) {
		super(context, android.R.layout.simple_list_item_1, names);
	}
}
