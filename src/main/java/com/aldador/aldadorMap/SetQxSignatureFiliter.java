/*
 * Shows a settings screen for signature accuracy, with two mode rows, a blank spacer and one
 * accuracy row whose kind depends on the mode. The mode and the accuracy are read from and written
 * back to AppSettings. Each change rebuilds or refreshes rows in the items list that the adapter
 * displays. Taps arrive through onItemClick, and a preset picked in the separate choice screen
 * comes back through onActivityResult.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SetQxSignatureFiliter extends BaseMapActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleView;
	Button leftButton, rightButton;
	ListView listView;	
		
	ArrayList<ListItem> items = new ArrayList<ListItem>();		
	ListItemAdapter adapter = null;

	/**
	 * Mode index: 0 for the preset list and 1 for manual entry, matching the intValue of the first
	 * two rows.
	 */
	int selectedIndex = 0;
	
	void bindTitleBar()
	{
		IntentHelper.setLabel(titleView, LangUtil.format("%s%s", LangUtil.getLeadText("UTF8_QX_SIGNATURE_ACCURACY"), LangUtil.getText("UTF8_SET_UP")));
		IntentHelper.setLabel(leftButton, LangUtil.getText("UTF8_BACK"));	
		IntentHelper.setLabel(rightButton, LangUtil.getText("UTF8_OK"));
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.list_title_bar);
        titleView = (TextView)findViewById(R.id.textView_tTitle);       
        leftButton = (Button)findViewById(R.id.btn_titleLeft);
        rightButton = (Button)findViewById(R.id.btn_titleRight);
        listView = (ListView)findViewById(R.id.listView_l);
        
		bindTitleBar();
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);
				
	    // The adapter must exist before reloadItems runs, because reloadItems ends by calling
	    // notifyDataSetChanged on it.
	    adapter = new ListItemAdapter(this, items); 
	    listView.setAdapter(adapter);
	    
	    selectedIndex  = AppSettings.signatureMode;
	    
	    reloadItems();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	public void onClick(View v) 
	{
		if( v == leftButton )
		{
			IntentHelper.goBack(this);
			return;
		}

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// A non-negative result means the shared helper already handled this request, so nothing
		// more is done here.
		if( IntentHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0 )
			return;
		
		Bundle bundle = IntentHelper.getResultBundle(resultCode, intent);
		if ( null == bundle )
			return;
		
		switch( requestCode )
		{
		case 53: // result of the accuracy choice list
			// iData is the row position that onItemClick passed to SingleCheckActivity, which is 3
			// for the accuracy row (two mode rows, then the spacer).
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");

			ListItem item = items.get(iData);
			if (null == item)
				break;

			item.selectedIndex = nSelect;
			item.refresh();
			
			int index = item.getSelectedIndex();			
			AppSettings.setAccuracyIndex(index);

			// The preset index maps to metres in steps of 0.1: index 0 gives 0.1 and index 4 gives
			// 0.5, matching the labels built in reloadItems.
			AppSettings.setAccuracy( (index+1) * 0.1 );
			
			adapter.notifyDataSetChanged();

			break;
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if( parent != listView )
			return;
				
		ListItem item = items.get(position);
		if (null == item)
			return;

		int type = item.type;
		LangUtil.trace( type);

		// 52: signature mode, 51: manual accuracy input, 53: accuracy choice list
		if( type == 52 )
		{
			// Storing the tapped row's intValue and rebuilding swaps the last row between the
			// preset and manual kinds. The spacer row, type -1, matches no branch, so tapping it
			// does nothing.
			AppSettings.setSignatureMode(selectedIndex = item.intValue) ;
			reloadItems();
		}
	
		if (type == 51) {
			showAccuracyInput(item);
		} else if (type == 53) {
			SingleCheckActivity.startForItem(this, position, item);
		}
	}

    /**
     * Rebuilds every row from selectedIndex and AppSettings. Positions 0 and 1 are the mode rows,
     * and only the one equal to selectedIndex is checked. Position 2 is an empty spacer and
     * position 3 is the accuracy row.
     */
    public void reloadItems()
    {
    	items.clear();
    	
    	ArrayList<String> arr = new ArrayList<String>();
    	arr.add( LangUtil.format("%s%s", LangUtil.getLeadText("UTF8_LIST"), LangUtil.getText("UTF8_SELECT")));
    	arr.add( LangUtil.getText("UTF8_MANUAL_CFG"));
    	
    	for (int i = 0; i < arr.size(); i++) 
    	{
    		String str = arr.get(i);
    		
    		ListItem item = new ListItem(str, 52);
    		item.flags = 4096;
    		item.intValue = i;
    		item.checked = (i == selectedIndex);
    		items.add(item);
		}
    	
    	ListItem nullItem = new ListItem("", -1);
		items.add(nullItem);

    	ListItem item;

		if (selectedIndex == 0) // 当选择列表的情况下
		{
			ChoiceList choices = new ChoiceList();
			// Fifty presets: value i is labelled (i+1)*0.1 metres, giving 0.1 to 5.0.
			for (int i = 0; i < 50; i++) {
				String str = LangUtil.format("%.1f", (i + 1) * 0.1);
				str = LangUtil.getLeadText(str) + LangUtil.getTailText("UTF8_METER_S");
				choices.add(str, i);
			}
			
    		item = new ListItem( LangUtil.getText("UTF8_QX_SIGNATURE_ACCURACY"), 53);
    		item.flags = 32768;
    		item.setChoices(choices);
    		item.setChoice(AppSettings.accuracyChoice, AppSettings.accuracyIndex);
    		item.refresh();
    		items.add(item);
		}
		else // 手动配置
		{
			// This anonymous subclass's refresh redraws the label from AppSettings.accuracyValue,
			// so calling refresh after setAccuracy shows the new value.
			item = new ListItem( LangUtil.getText("UTF8_QX_SIGNATURE_ACCURACY"), 51)
			{
				@Override
				public void refresh() 
				{
					text = LangUtil.format("%s %s", JNIOCommon.FormatFloatTextD(AppSettings.accuracyValue), LangUtil.getText("UTF8_METER_S"));

				}
			};
    		item.flags = 32768;
    		item.refresh();
    		items.add(item);
		}

		adapter.notifyDataSetChanged();
    }

	private void setAccuracyFromText(ListItem item, String text)
	{
		if (text.length() <= 0)
			return;
		
		// Values outside 0.1 to 50 inclusive show a range message and leave the stored accuracy
		// unchanged. Empty text was already ignored above.
		double dAccuracy = JNIOCommon.atof(text);

		if (dAccuracy < 0.1 || dAccuracy > 50)
		{
			DialogHelper.showMessage(this, null, LangUtil.formatText("UTF8_FMT_S_RANGE_MUST_IN_S",
					LangUtil.getText("UTF8_PROPERTY"), "0.1-50.0"));
			return;
		}

		// Rounds to two decimals by formatting and reparsing, so 1.234 becomes 1.23, then
		// refreshes the row so it shows the stored value.
		AppSettings.setAccuracy(JNIOCommon.atof(LangUtil.format("%.2f", dAccuracy)));
		item.refresh();
		adapter.notifyDataSetChanged();
	}

	void showAccuracyInput(final ListItem item) 
	{
		// The dialog uses the row label as its hint and the row's currentValue as its starting
		// text, then passes the entered text to setAccuracyFromText.
		final String hintUnit = item.text;

		InputDialogHelper.showInputDialog(this, text -> setAccuracyFromText(item, text),
				item.currentValue, LangUtil.getText("UTF8_PLEASE_ENTER") + ":", hintUnit, null, null, false);
	}
}
