/*
 * Drives search suggestions for SearchPosiActivity. Each text change clears the suggestions and
 * shows the list. Non-empty text that is not a lat/lng number starts a background
 * fetchSuggestions; empty text hides the list.
 */
package com.aldador.aldadorMap;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.aldador.aldadorLib.ThreadUtil;

class SearchTextWatcher implements TextWatcher 
{
	final SearchPosiActivity activity;
	
	SearchTextWatcher(SearchPosiActivity a) {
		this.activity = a;
	}
	
	@Override
	public void afterTextChanged(Editable s) 
	{
		final String str = s.toString().trim();

		activity.suggestionItems.clear();
		if (!ViewUtil.isVisible(activity.suggestionListView))
		{
			ViewUtil.setVisibility(activity.suggestionListView, View.VISIBLE);
		}
		
		if( !str.isEmpty() )
		{
			byte strBa[] = StringUtil.stringToBytes(str);
			// Coordinate input gets no suggestions, and the list stays visible but empty.
			boolean bIsLatlng = JNIOmShare.IsLatlngNumber(strBa);
			if( !bIsLatlng )	//经纬度输入不联想
			{
				ThreadUtil.runInBackground(new Runnable() {
					@Override
					public void run() {
						// searchSource is set to 1 on the background thread, just before fetching.
						AppContext.searchSource = 1;
						activity.fetchSuggestions(str.trim());
					}
				});
			}
		}
		else
		{
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ViewUtil.setVisibility(activity.suggestionListView, View.GONE);
				}
			});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
