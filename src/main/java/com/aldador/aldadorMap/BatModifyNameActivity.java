/*
 * Lets the user edit one batch-rename rule, passed in through the intent extras under
 * "oNameRuleModifty", and returns it under the same key when confirmed. onCreate loads the rule.
 * buildItems then turns its fields into list rows, choosing which rows to show from the rule type,
 * replace mode and numbering switch. Row taps branch three ways: choice rows open a single-choice
 * screen whose answer comes back through onActivityResult, value rows open an input dialog handled
 * by applyItemValue, and toggle rows go to onSlipChanged. Every edit writes straight into
 * ruleData, and saveRule validates the rule before handing it back.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class BatModifyNameActivity extends BaseActivity2
	implements
	View.OnClickListener,
	AdapterView.OnItemClickListener,
	SlipButton.OnSlipChangeListener
{
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	
	/**
	 * The rule being edited. Every row reads its text from it, every edit writes into it, and
	 * saveRule returns this same object.
	 */
	VcNameRuleModifty ruleData;
	/**
	 * Rows shown by the list. buildItems clears and refills it, so a list position is only valid
	 * for the current build.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Stays null until onCreate creates it, so buildItems and applyItemValue must not run before
	 * then.
	 */
	ListItemAdapter adapter = null;
	
	/**
	 * Runs when the user accepts the truncation warning. Saving with checks off skips the length
	 * check, which would otherwise raise the same warning again.
	 */
	private void confirmTruncatedName(DialogInterface arg0, int arg1) {
		saveRule(false);
	}
	
	/**
	 * Callback for the input dialog. The typed text is turned into bytes, then stored as raw bytes
	 * for the text rows (34, 35, 61, 62) or parsed with batoi for the number rows. Only the edited
	 * row is refreshed; the list is not rebuilt.
	 */
	private void applyItemValue(int itemId, ListItem item, String strValue) {
		// Empty input leaves a number row's previous value in place. Text rows can be cleared to
		// nothing.
		if (strValue.isEmpty() && itemId != 34 && itemId != 35 && itemId != 61 && itemId != 62) return;
		
		byte[] bValue = StringUtil.strToBytes(strValue);
		if (itemId == 32) {
			ruleData.iPosStart = JNIOCommon.batoi(bValue);
		} else if (itemId == 33) {
			ruleData.iPosEnd = JNIOCommon.batoi(bValue);
		} else if (itemId == 34) {
			ruleData.strSearch = bValue;
		} else if (itemId == 35) {
			ruleData.strRepalce = bValue;
		} else if (itemId == 61) {
			ruleData.strPrefix = bValue;
		} else if (itemId == 62) {
			ruleData.strSuffix = bValue;
		} else if (itemId == 71) {
			ruleData.iNumStart = JNIOCommon.batoi(bValue);
		} else if (itemId == 72) {
			ruleData.iNumStep = JNIOCommon.batoi(bValue);
		} else if (itemId == 73) {
			ruleData.iNumBits = JNIOCommon.batoi(bValue);
		}
		// Re-reads ruleData into the row's valueText through the row's updateValue override.
		item.updateValue();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns false, logging which step failed, when the intent has no extras or castTo gives back
	 * null. onCreate then closes the screen.
	 */
	boolean initRuleData()
	{
		Bundle extras = getIntent().getExtras();
		if( extras == null )
		{
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		VcNameRuleModifty data = StringUtil.castTo(extras.getSerializable("oNameRuleModifty"), VcNameRuleModifty.class);
		if( data == null )
		{
			LogUtil.log(this, "InitBundleData data == null");
			return false;
		}
		ruleData = data;
		return true;
	}
	
	void setTexts()
	{
		ViewUtil.setText(titleView, StringRes.getText("自定义名称规则"));
		
		ViewUtil.setText(rightButton, StringRes.getText("确定"));
	}
	
	/********************************************************************
	****函数名称: saveRule
	****函数功能: 校验规则并返回结果
	****参数说明: bCheck 是否校验
	********************************************************************/
	public void saveRule(boolean bCheck)
	{
		// With checks off, the rule is returned as is. With checks on, a failing check shows a
		// message and returns without closing the screen. The delete rule has no checks.
		if (bCheck) {
			if (ruleData.iCustomRule == CoordConst.I2_SEQ_RULE) {
				// Numbering fields are checked only when numbering is on. The step must be nonzero
				// and the digit count must be 0 to 19, so 19 passes and 20 is rejected.
				if (ruleData.bNumEnable!=0) {
					if (ruleData.iNumStep==0) {
						oFun.showMessage(this, StringRes.getText("增长量不能为0"));
						return;
					} else if (ruleData.iNumBits < 0) {
						oFun.showMessage(this, StringRes.getText("序号位数不能小于0"));
						return;
					} else if (ruleData.iNumBits >= 20) {
						oFun.showMessage(this, StringRes.getText("序号位数必须小于20"));
						return;
					}
				}
				// The length check runs for any sequence rule, whether numbering is on or off. A
				// positive result asks for confirmation, and accepting saves again through
				// confirmTruncatedName.
				int iRet = JNIOCommon.IsMapObjBufModifyNameExceed(ruleData);
				if (iRet > 0) {
					oFun.showConfirm(this, null, StringRes.getText("名称太长, 将被截断\n确定要继续吗？"), (arg0, arg1)->confirmTruncatedName(arg0, arg1));
					return;
				}
			} else if (ruleData.iCustomRule == CoordConst.H2_REPLACE_RULE) {
				// The once and all modes use the start position, which must be at least 1. The
				// remaining mode searches for text, so that text must not be empty.
				if (ruleData.iReplaceMode == CoordConst.K2_REPLACE_ONCE
					|| ruleData.iReplaceMode == CoordConst.L2_REPLACE_ALL) {
					if (ruleData.iPosStart <= 0) {
						oFun.showMessage(this, StringRes.getText("起始位置必须大于0"));
						return;
					}
				} else {
					if (StringUtil.byteLen(ruleData.strSearch) == 0) {
						oFun.showMessage(this, StringRes.getText("搜索内容不能为空"));
						return;
					}
				}
			}

		}
		
		// Passes the rule back under the same key it arrived with and closes the screen.
		Bundle bundle = new Bundle();
		bundle.putSerializable("oNameRuleModifty", ruleData);
		ViewUtil.finishWithResult(this, bundle);
	}
	
	/**
	 * Rebuilds every row from ruleData, with the rule row (21) always first. The delete rule shows
	 * nothing else. The replace rule adds the mode, its search or position rows and the
	 * replacement. The sequence rule adds prefix, two toggles, the numbering rows when numbering
	 * is on, and suffix.
	 */
	public void buildItems()
	{
		items.clear();
		ArrayList<String>strAr = new ArrayList<String>(); 
		ArrayList<Integer>iNumAr = new ArrayList<Integer>(); 
		
		strAr.add(JNIOMultiLang.GetBatModifyNameRuleTxt(CoordConst.G2_DEL_RULE));
		strAr.add(JNIOMultiLang.GetBatModifyNameRuleTxt(CoordConst.H2_REPLACE_RULE));
		strAr.add(JNIOMultiLang.GetBatModifyNameRuleTxt(CoordConst.I2_SEQ_RULE));
		iNumAr.add(CoordConst.G2_DEL_RULE);
		iNumAr.add(CoordConst.H2_REPLACE_RULE);
		iNumAr.add(CoordConst.I2_SEQ_RULE);
		ListItem item =  new ListItem(StringRes.getText("规则"), 21);
		item.choiceNames = strAr;
		item.choiceValues = iNumAr;
		item.setSelectedValue(ruleData.iCustomRule, 0);
		item.updateValue();
		item.flags = 32768;
		items.add(item);
		
		if (ruleData.iCustomRule == CoordConst.H2_REPLACE_RULE) {
			strAr = new ArrayList<String>();
			iNumAr = new ArrayList<Integer>(); 
			
			strAr.add(JNIOMultiLang.GetBatModifyReplaceModeTxt(CoordConst.J2_REPLACE_SELF));
			strAr.add(JNIOMultiLang.GetBatModifyReplaceModeTxt(CoordConst.K2_REPLACE_ONCE));
			strAr.add(JNIOMultiLang.GetBatModifyReplaceModeTxt(CoordConst.L2_REPLACE_ALL));
			iNumAr.add(CoordConst.J2_REPLACE_SELF);
			iNumAr.add(CoordConst.K2_REPLACE_ONCE);
			iNumAr.add(CoordConst.L2_REPLACE_ALL);
			item =  new ListItem(StringRes.getText("模式"), 31);
			item.choiceNames = strAr;
			item.choiceValues = iNumAr;
			item.setSelectedValue(ruleData.iReplaceMode, 0);
			item.updateValue();
			item.flags = 32768;
			items.add(item);

			if (ruleData.iReplaceMode == CoordConst.J2_REPLACE_SELF) {
				// Rows with an updateValue override read ruleData each time, so calling
				// updateValue after an edit shows the new value.
				item =  new ListItem(StringRes.getText("搜索内容"), 34) {
					@Override
					public void updateValue() {
						ListItem itemT = this;
						itemT.valueText = StringUtil.bytesToStr(ruleData.strSearch);
					}
				};
			} else {
				// Modes other than replace-self take a start and an end position. The start row is
				// added here; the end row is added by the shared steps below.
				item =  new ListItem(StringRes.getText("起始位置"), 32) {
					@Override
					public void updateValue() {
						ListItem itemT = this;
						itemT.valueText = StringRes.format("%d", ruleData.iPosStart);
					}
				};
				item.updateValue();
				item.flags = 32768;
				items.add(item);
				item =  new ListItem(StringRes.getText("终止位置"), 33) {
					@Override
					public void updateValue() {
						ListItem itemT = this;
						itemT.valueText = StringRes.format("%d", ruleData.iPosEnd);
					}
				};
			}
			// Shared by the search row and the end-position row built in the branch above.
			item.updateValue();
			item.flags = 32768;
			items.add(item);
			
			item =  new ListItem(StringRes.getText("替换为"), 35) {
				@Override
				public void updateValue() {
					ListItem itemT = this;
					itemT.valueText = StringUtil.bytesToStr(ruleData.strRepalce);
				}
			};
			item.updateValue();
			item.flags = 32768;
			items.add(item);
		} else if (ruleData.iCustomRule == CoordConst.I2_SEQ_RULE) {
			item =  new ListItem(StringRes.getText("名称前缀"), 61) {
				@Override
				public void updateValue() {
					ListItem itemT = this;
					itemT.valueText = StringUtil.bytesToStr(ruleData.strPrefix);
				}
			};
			item.updateValue();
			item.flags = 32768;
			items.add(item);
			// flags 2 marks a toggle row. onItemClick forwards taps on such rows to listener,
			// which is this activity.
			item = new ListItem(StringRes.getText("保留原来名称"),  41);
			item.checked = ruleData.bOldName!=0?true:false;
			item.flags = 2;
			item.listener = this;
			items.add(item);
			item = new ListItem(StringRes.getText("启用自定义序号"),  51);
			item.checked = ruleData.bNumEnable!=0?true:false;
			item.flags = 2;
			item.listener = this;
			items.add(item);
			
			// The start, step, digit and position rows exist only while numbering is on, which is
			// why onSlipChanged rebuilds when the numbering switch changes.
			if (ruleData.bNumEnable!=0) {
				item =  new ListItem(StringRes.getText("起始序号"), 71) {
					@Override
					public void updateValue() {
						ListItem itemT = this;
						itemT.valueText = StringRes.format("%d", ruleData.iNumStart);
					}
				};
				item.updateValue();
				item.flags = 32768;
				items.add(item);
				item =  new ListItem(StringRes.getText("增长量"), 72) {
					@Override
					public void updateValue() {
						ListItem itemT = this;
						itemT.valueText = StringRes.format("%d", ruleData.iNumStep);
					}
				};
				item.updateValue();
				item.flags = 32768;
				items.add(item);
				item =  new ListItem(StringRes.getText("序号位数"), 73) {
					@Override
					public void updateValue() {
						ListItem itemT = this;
						itemT.valueText = StringRes.format("%d", ruleData.iNumBits);
					}
				};
				item.updateValue();
				item.flags = 32768;
				items.add(item);
				OptionList options = new OptionList();
				options.add(JNIOMultiLang.GetBatModifyNameNumPosTxt(CoordConst.N2_SEQ_POS_LEFT),  CoordConst.N2_SEQ_POS_LEFT);
				options.add(JNIOMultiLang.GetBatModifyNameNumPosTxt(CoordConst.O2_SEQ_POS_RIGHT), CoordConst.O2_SEQ_POS_RIGHT);
				options.add(JNIOMultiLang.GetBatModifyNameNumPosTxt(CoordConst.M2_SEQ_POS_MID), CoordConst.M2_SEQ_POS_MID);
				options.add(JNIOMultiLang.GetBatModifyNameNumPosTxt(CoordConst.P2_SEQ_POS_AUTO), CoordConst.P2_SEQ_POS_AUTO);
				item =  new ListItem(StringRes.getText("序号位置"), 74);
				item.flags = 32768;
				item.setOptions(options);
				item.setSelectedValue(ruleData.iNumPos, 0);
				item.updateValue();
				items.add(item);
			}
			item =  new ListItem(StringRes.getText("名称后缀"), 62) {
				@Override
				public void updateValue() {
					ListItem itemT = this;
					itemT.valueText = StringUtil.bytesToStr(ruleData.strSuffix);
				}
			};
			item.updateValue();
			item.flags = 32768;
			items.add(item);
			
		}
		adapter.notifyDataSetChanged();
	}
	
	void editItemValue(ListItem item) {
		int itemId = item.itemId;
		String strValue = item.valueText; //编辑前的原始值
		// The callback captures this row and its id, so the typed value is applied to the row that
		// was tapped.
		InputCallback onInputFinished = (value) -> {
			applyItemValue(itemId, item, value);
		};
		// 文本项不限制输入类型, 其余为数值项
		int inputType = 4;
		if (itemId == 34
			|| itemId == 35
			|| itemId == 61
			|| itemId == 62
		) {
			inputType = 0;
		}
		TimePickerUtil.showInputDialog(this, onInputFinished, item.hint, StringRes.format("%s:",StringRes.getText("请输入")), strValue, null, null, inputType);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data); 
		int iNum = ViewUtil.handleResult(this, requestCode, resultCode, data);
		// A non-negative result from handleResult ends processing here. Only the single-choice
		// answers below are handled in this method.
		if( iNum >= 0 )return;
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if( bundle == null )return;
		
		// Request codes match the choice row ids used in onItemClick. iData is read as the row's
		// position in items, and nSelect as the chosen index.
		if( requestCode == 21
			|| requestCode == 31
			|| requestCode == 74
		)
		{
			int idx = bundle.getInt("nSelect");
			int index = bundle.getInt("iData");
			ListItem item = items.get(index);
			if (item == null)
				return;
			item.selectedIndex = idx;
			item.updateValue();
			// The chosen value goes into the field for that row. The list is then rebuilt, because
			// rule type and replace mode decide which rows appear.
			if( requestCode == 21 )
			{
				ruleData.iCustomRule = item.getSelected();
			} else if( requestCode == 74 ) {
				ruleData.iNumPos = item.getSelected();
			} else {
				ruleData.iReplaceMode = item.getSelected();
			}
			buildItems();
		}
		
	} 
	
	@Override
	public void onClick (View v)
	{
		// Back closes without passing the rule back; confirm validates first.
		if( v == leftButton )
		{
			finish();
		}else if( v == rightButton ) {
			saveRule( true );
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Without a rule nothing can be shown, so the screen closes before any view is set up.
		if( initRuleData() == false )
		{
			finish();
			return;
		}

		setContentView(R.layout.list_title_bar);
		
		titleView = (TextView) findViewById( R.id.textView_tTitle );
		leftButton = (Button) findViewById( R.id.btn_titleLeft );
		rightButton = (Button) findViewById( R.id.btn_titleRight );
		listView = (ListView) findViewById( R.id.listView_l );
		
		setTexts();
		
		ViewUtil.setVisibility( rightButton, View.VISIBLE );
		
		leftButton.setOnClickListener( this );
		rightButton.setOnClickListener( this );
		listView.setOnItemClickListener( this );
		
		// The adapter must exist before buildItems, which notifies it.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		buildItems();
	}
	
	@Override
	protected void onDestroy() 
	{
		
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if( parent != listView )return;
		ListItem item = items.get(position);
		if (item == null)
			return;
		int itemId = item.itemId;
		StringRes.getItemText(itemId);
		// A toggle row asks for the opposite of its current checked state. checked itself is reset
		// when onSlipChanged rebuilds from ruleData.
		if (item.flags == 2) {
			((SlipButton.OnSlipChangeListener) item.listener).onSlipChanged((View) item.tag, !item.checked);
		}
		// Choice rows open a single-choice screen whose answer arrives in onActivityResult, and
		// value rows open the input dialog. Other rows do nothing more here.
		if( itemId == 21
			|| itemId == 31
			|| itemId == 74
		)
		{
			SingleCheckActivity.startFromItem(this, position, item);
		} else if (itemId == 32
			|| itemId == 33
			|| itemId == 34
			|| itemId == 35
			|| itemId == 61
			|| itemId == 62
			|| itemId == 71
			|| itemId == 72
			|| itemId == 73
		) {
			editItemValue(item);
		}
	}

	@Override
	public void onSlipChanged(View view, boolean checkState) {
		ListItem item = ListItem.findItem(view);
		// When findItem gives null for the toggle view, the change is ignored.
		if (item == null) {
			return;
		}
		int itemId = item.itemId;
		StringRes.getItemText(itemId);
		byte iChecked = (byte)(checkState?1:0);
		// Only the keep-name (41) and numbering (51) toggles change the rule, stored as a byte: 1
		// for on, 0 for off. Any other id returns without a rebuild.
		if (itemId == 41) {
			ruleData.bOldName = iChecked;
		} else if (itemId == 51) {
			ruleData.bNumEnable = iChecked;
		} else {
			return;
		}
		
		buildItems();
	}
}
