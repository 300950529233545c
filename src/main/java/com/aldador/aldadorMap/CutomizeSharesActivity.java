/*
 * Activity that adds one entry picked through an autocomplete suggestion field: a weather city
 * when MapGlobal.mapConfig.mapType is 2, a stock code when it is 1. SuggestAdapter and
 * SuggestItemClickListener receive this activity. onClick passes selectedCode to the native
 * library call for the current type, finishes on a non-negative result and otherwise shows a
 * message chosen by the error code. showProgress routes progress updates through messageHandler as
 * Message objects.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.SearchManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CutomizeSharesActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	TextView titleView;
	ProgressBar progressBar;
	boolean isLoading;
	Button backButton;
	AutoCompleteTextView suggestInput;
	byte[] pendingName=null;
	int selectedCode=0;
	boolean hasSelection = false;
	public final int suggestThreshold=1;
	public final int maxSuggestions=1;
	Handler messageHandler = new ProgressHandler(this);
	
	/**
	 * Cursor columns for the suggestions: the row id and SearchManager.SUGGEST_COLUMN_TEXT_1.
	 */
	final String[] suggestColumns = new String[] {
			BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1
	};
	
	Button addButton;
	
	/**
	 * Packs the bar and error code into a what=1 Message so ProgressHandler applies the update on
	 * the handler's thread.
	 */
	public void showProgress(final ProgressBar sender, final int err) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = sender;
		message.arg1 = err;
		messageHandler.sendMessage(message);
	}
	
	@Override
	public void onClick(View view) {
		if( view == addButton ) {
			// Weather: -1 means a duplicate city name, -2 and -3 mean the city list is full, and
			// any other negative value gets a generic error; success starts an asynchronous
			// forecast request and then closes.
			if( MapGlobal.mapConfig.mapType==2 ) {
				String sMsg = new String();
				int nRet = JNIOMapLib.AddWeatherCityNameBySub(this.selectedCode);
				if( nRet < 0 ) {
					if( nRet == -1 ) {
						sMsg = "已存在相同名称的城市";
					} else if( nRet == -2 || nRet == -3 ) {
						sMsg = "可添加的城市数量已满";
					} else {
						sMsg = "异常错误";
					}
					MapGlobal.showMessage( sMsg, this.getApplicationContext() );
				} else {
					JNIOMapLib.GetWeatherForeAsyn( null, 4 );
					finish();
				}
			} else if( MapGlobal.mapConfig.mapType==1 ) {
				// Stocks: -1 means a duplicate record, -2 means the list is full, and any other
				// negative value gets the generic message. Any mapType other than 1 or 2 does
				// nothing and the activity stays open.
				int nRet = JNIOMapLib.InsertCurStocksVisitCode(selectedCode);
				if( nRet < 0 ) {
					String sMsg = "异常错误";
					if( nRet == -1 ) {
						sMsg = "已经存在相同的记录";
					} else if ( nRet == -2 ) {
						sMsg = "自选股的股票已满, 请先删除";
					}
					MapGlobal.showMessage( sMsg, this.getApplicationContext() );
				} else {
					finish();
				}
			} 
		} else if( view == backButton ){
			finish();
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		  super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Without a config there is no mapType to branch on, so the activity closes before any
		// view is inflated.
		if( MapGlobal.mapConfig == null ) {
			this.finish();
			return;
		}
		this.setContentView(R.layout.cutomize_shares);
		
		titleView = (TextView)this.findViewById(R.id.textView_title);
		backButton = (Button)this.findViewById(R.id.btn_back);

		isLoading = false;
		suggestInput = (AutoCompleteTextView)this.findViewById(R.id.autoCompleteTextView_stocksSuggest);
		addButton = (Button)this.findViewById(R.id.btn_addStocks);
		progressBar = (ProgressBar)this.findViewById(R.id.progressBar_stocksSuggest);
		progressBar.setVisibility(View.INVISIBLE);
		
		// The adapter starts with no cursor; FLAG_AUTO_REQUERY makes it requery when its cursor's
		// content changes.
		SuggestAdapter adapter = new SuggestAdapter(this ,this ,null ,CursorAdapter.FLAG_AUTO_REQUERY);
		suggestInput.setAdapter(adapter);
		suggestInput.setOnFocusChangeListener(this);
		suggestInput.setOnItemClickListener(new SuggestItemClickListener(this));
		
		addButton.setEnabled(false);
		addButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// Type 2 gets the city title and hint; every other type gets the stock title and keeps the
		// layout's hint.
		if( MapGlobal.mapConfig.mapType==2 ) {
			titleView.setText("选择天气城市");
			suggestInput.setHint("城市名称/拼音/电话区号");
		} else {
			titleView.setText("添加自选股");
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
}
