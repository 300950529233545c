/*
 * Edits one VcMapSignEvent taken from the launching intent and hands it back, changed, as the
 * activity result. The settings appear as ListItem rows, which rebuildItems recreates from the
 * event and from the fields showColor, color and alpha. Each row's id decides, in onItemClick and
 * onItemAction, whether it opens SingleCheckActivity, a number input, a color picker or the
 * attachment manager. onActivityResult receives the choice under a request code equal to the row
 * id, writes it into the event, and then refreshes or rebuilds the rows. Choosing a sound starts a
 * preview, and stopSound ends it before another picker opens or the screen closes.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MarkEventSetActivity extends BaseActivity2 
implements View.OnClickListener, ListView.OnItemClickListener, OnItemActionListener, SlipButton.OnSlipChangeListener
{
	TitleBar toolbarHolder;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	VcMapSignEvent event;
	ChoiceList soundAlertOptions;
	int soundAlertIdx;
	boolean isShape;
	boolean playing;
	boolean showColor = false;
	int color = 0;
	int alpha = 0;

	private void onRadiusWarningConfirm(DialogInterface dialog, int which) {
		saveAndExit();
	}

	/**
	 * The color is applied only while the color row (id 22) exists, that is, while radius display
	 * is on. The value is kept in color for saveAndExit.
	 */
	private void onColorPicked(Object value) {
		ListItem item = ListItem.findById(items, 22);
		if (item == null) return;

		this.color = (Integer) value;
		item.color = StringUtil.toArgb(this.color, true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Empty input changes nothing. For the radius row, atoi parses the text; for example, "250"
	 * sets nRadius to 250, which the row's overridden refreshText then shows.
	 */
	private void applyNumberInput(int itemId, ListItem item, String input) {
		if (input.isEmpty()) return;
		if (itemId == 12) this.event.nRadius = JNIOCommon.atoi(input);
		item.refreshText();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns false when the bundle is missing or the event fails the cast. onCreate then finishes
	 * before any view is set up.
	 */
	boolean loadBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if(bundle==null){
			LogUtil.log(this, "InitBundleData bundle == null"); return false;
		}
		isShape = bundle.getBoolean("bShape");
		event = StringUtil.castTo(bundle.getSerializable("oSerializable"), VcMapSignEvent.class);
		if(event==null){
			LogUtil.log(this, "InitBundleData data error");return false;
		}
		return true;
	}
	
	void refreshToolbar(){
		ViewUtil.setText(toolbarHolder.title, StringRes.get("GPS事件设置"));
		ViewUtil.setText(toolbarHolder.right, StringRes.get("确定"));
	}
	/**
	 * Clears and recreates every row, then notifies the adapter, so adapter must already exist.
	 * Passing firstTime true also recreates soundAlertOptions; later calls reuse it, keeping any
	 * entry appended earlier.
	 */
	public void rebuildItems(long llSound, boolean firstTime){
		items.clear();
		
		final OptionList options = new OptionList();
		ListItem item;

		options.add(StringRes.get("不触发"));
		options.add(StringRes.get("进入"));
		options.add(StringRes.get("离开"));
		options.add(StringRes.format("%s + %s",StringRes.get("进入"), StringRes.get("离开")));
		item = new ListItem(StringRes.get("触发条件"), 13);
		item.type = 32768;
		item.setOptions(options);
		item.selected = event.bSet;
		item.refreshText();
		items.add(item);
		
		if(firstTime){
			soundAlertOptions = new ChoiceList();
			soundAlertOptions.add(StringRes.get("不提醒"), 0L);
		}
		// low part: sound alert id, high part: attachment id
		int id = JNIODef.LOUINT64(llSound);
		long idAttaHigh = JNIODef.HIUINT64(llSound);
		// Position 0 of the sound choices is the no-alert entry, so an llSound of 0 selects it.
		// Any other value starts unresolved at -1.
		soundAlertIdx =  llSound==0L?0:-1;	
		
		int soundAlertCnt = JNIOMapSrv.GetSoundAlertCount(true);
		for(int i=0; i<soundAlertCnt; i++){
			VcSoundAlertInfo soundInfo = JNIOMapSrv.GetSoundAlertByIdx(i);
			if(firstTime) soundAlertOptions.add( StringUtil.toStr(soundInfo.strName), soundInfo.id);
			// Positions are shifted by one for the leading entry. For example, with no attachment
			// part and id matching the alert at index 1, soundAlertIdx becomes 2.
			if(idAttaHigh==0 && id==soundInfo.id) soundAlertIdx = i+1;
		}
		// On the first build, a sound missing from the alert list gets an entry appended at the
		// end. That entry is the alert found by GetSoundAlertIdx, the attachment named by
		// GetMapSaData, or a placeholder holding llSound. The selection then points at the last
		// entry.
		if(soundAlertIdx<0){
			if(firstTime){
				if(idAttaHigh==0){
					int iAlert = JNIOMapSrv.GetSoundAlertIdx(id);
					if(iAlert>0) {
						VcSoundAlertInfo soundInfo = JNIOMapSrv.GetSoundAlertByIdx(iAlert);
						soundAlertOptions.add( StringUtil.toStr(soundInfo.strName), soundInfo.id);
					}
					else soundAlertOptions.add("<声音丢失>", llSound);
				}
				else{
					VcMapSignAttachment foundRes=JNIOMapSrv.GetMapSaData(llSound, true, false);
					if(foundRes!=null) soundAlertOptions.add( StringUtil.toStr(foundRes.strName), llSound);
					else soundAlertOptions.add("<声音丢失>", llSound);
				}
			}
			soundAlertIdx = soundAlertOptions.list.size()-1; 
		}
		
		item = new ListItem(StringRes.get("声音提醒"), 14 );
		item.type = 32768;
		item.setChoices(soundAlertOptions);
		item.selected = soundAlertIdx;
		item.refreshText();
		items.add(item);
		
		options.clear();
		// Stored loop values are 0, 255, then 1 to 100. selectValue matches event.bLoopCnt against
		// these values, not against positions.
		options.addValue(StringRes.get("不循环"), 0);
		options.addValue(StringRes.get("无限循环"), 255);
		for(int i=1; i<=100; i++){
			options.addValue(StringRes.fillCount( StringRes.getCounted("循环%1次", i), i), i);
		}
		item = new ListItem(StringRes.get("循环播放"), 17);
		item.type = 32768;
		item.setOptions(options);
		item.selectValue(event.bLoopCnt, 0);
		item.refreshText();
		item.enabled = event.idSoundAlert!=0 || event.idAttaSoundAlertHigh!=0;
		items.add(item);
		
		options.clear();
		options.addValue(StringRes.get("不提醒"), 0);
		options.addValue(StringRes.get("弹窗不关闭"), 1);
		int[] tsk = new int[]{ 2, 3, 5, 10, 20, 30, 60 };
		for(int i: tsk){
			options.addValue(StringRes.fillCount( StringRes.getCounted("弹窗%1秒", i), i), i);
		}
		item = new ListItem(StringRes.get("弹窗提醒"), 15);
		item.type = 32768;
		item.setOptions(options);
		item.selectValue(event.bWndAlert, 0);
		item.refreshText();
		items.add(item);
		

		ChoiceList fndSend = new ChoiceList();
		fndSend.add(StringRes.get("不发送"), 0L);
		FndList[] fnds = JNIOmClient.GetFndList(true, false);
		if(fnds==null) fnds = new FndList[0];
		for (int i = 0, iCnt = fnds.length; i < iCnt; i++)
		{
			FndList info = fnds[i];
			fndSend.add( StringRes.format("%d[%s]",info.idFnd, StringUtil.toStr(info.strNick)), info.idFnd);
		}
		item = new ListItem(StringRes.get("消息发送"), 16);
		item.type = 32768;
		item.setChoices(fndSend);
		item.selectChoice(event.idFnd, 0);
		item.refreshText();
		items.add(item);
		
		if(!isShape)
		{
			options.clear();
			int[] radius = new int[]{ 100, 200, 300, 500, 1000, 2000, 3000, 5000 };
			for(int i: radius){
				options.addValue(StringRes.format("%d %s", i, StringRes.byLang("m", "米")), i);
			}

			// refreshText prints event.nRadius directly, so a radius typed in the input dialog
			// shows even when it is not one of the presets.
			item = new ListItem(StringRes.get("触发半径"), 12) {
				@Override
				public void refreshText() {
					this.valueText = StringRes.format("%d %s", event.nRadius, StringRes.byLang("m", "米"));
				}
			};
			item.type = 512;
			item.iconRes = R.drawable.sr_img_detail_disclosure;
			item.actionListener = this;
			item.setOptions(options);
			item.refreshText();
			items.add(item);

			item = new ListItem(StringRes.get("半径显示"), 21);
			item.type = 2;
			item.checked = showColor;
			item.slipListener = this;
			items.add(item);
		}
		
		if(showColor)
		{
			item = new ListItem(StringRes.get("颜色"), 22);
			item.type = 16;
			item.color = StringUtil.toArgb(color, true);
			item.actionListener = this;
			items.add(item);
			
			options.clear();
			for(int i=1; i<=100; i++){
				options.addValue(StringRes.format("%d%%", i), i);
			}
			item = new ListItem(StringRes.get("不透明度"), 23);
			item.type = 32768;
			item.setOptions(options);
			// The options run from 1 to 100 percent, so 99 is the position of the 100 percent
			// entry.
			item.selectValue(alpha, 99);
			item.refreshText();
			items.add(item);			
		}
		
		{
			item = new ListItem(StringRes.get("附件库"), 31);
			item.type = 128;
			item.subText = item.title;
			item.actionListener = this;
			items.add(item);
		}
		
		adapter.notifyDataSetChanged();
	}
	void saveAndExit()
	{
		// alpha in the high byte, RGB below; 0 when the radius isn't shown
		int color32 = showColor ? color: 0;
		// For example, color 0x00FF00 with alpha 50 gives 0x3200FF00, which onCreate splits back
		// into the same two values.
		if (showColor) color32 |= (alpha<<24);
		
		this.event.dwShowClr = color32;
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("oSerializable", this.event);
		ViewUtil.finishWithResult(this, bundle);
	}
	void pickColor()
	{
		ColorPickCallback callback = value -> onColorPicked(value);
		oFun.showColorPicker(this, this.color, callback);
	}
	void editRadius(ListItem item)
	{
		int itemId = item.id;
		
		// The callback captures the row id and item so that applyNumberInput can update that row.
		InputCallback cb = input -> applyNumberInput(itemId, item, input);
		String initial = item.title;
		
		final int type = 1;
		if(itemId==12){
			InputDialog.showInput(this,
					cb, initial, StringRes.format("%s(%s)", StringRes.get("请输入一个整数"),  StringRes.byLang("m", "米")),
					StringRes.format("%d",this.event.nRadius), null, null, type);
		}
	}
	void pickAttachment()
	{
		// Any preview stops first; the manager opens filtered to sounds and answers under request
		// code 10001.
		stopSound();
		
		Bundle param = new Bundle();
		param.putInt("filterType", CoordConst.FILTER_SOUND);				
		param.putBoolean("bSpx", true);
		param.putInt("bDoSelect", 1);
		ViewUtil.startForResult(this, SignAttachMgrActivity.class, 10001, param);
	}
	void stopSound(){
		if(playing) JNIOMapSrv.StopMpcSound();
		playing = false;
	}
	
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, final int itemIdx, View viewItem, ListItem item, Object param)
	{
		int itemId = item.id;
		if(itemId == 12)
		{
			item.selectValue(this.event.nRadius, -1);
			SingleCheckActivity.startFromItem(this, itemIdx, item);
		}
		else if(itemId == 31)
		{
			pickAttachment();
		}
		else if(itemId == 22)
		{
			pickColor();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.handleResult(this, requestCode, resultCode, data)>=0)return;
		
		boolean refresh = false;
		if(requestCode == 31) {
			long idSound = JNIODef.MAKEUINT64(this.event.idSoundAlert,this.event.idAttaSoundAlertHigh);
			rebuildItems(idSound, false);
			return;
		}
		
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if(bundle==null)return;
		
		if(requestCode==12||requestCode==13||requestCode==14||requestCode==15
				|| requestCode==16
				|| requestCode==23
				|| requestCode==17) 
		{
			// For single-choice results the request code is the row id. iData carries back the row
			// position that startFromItem sent, so the row is found by position.
			long nSelect = bundle.getInt("nSelect");
			int itemIdx = bundle.getInt("iData");
			
			ListItem item = items.get(itemIdx);
			if(item==null) return;
			
			refresh = true;
			item.selected = (int) nSelect;
			if(requestCode==12) this.event.nRadius = item.getIntValue();
			else if(requestCode==13) this.event.bSet = (int) nSelect;
			else if(requestCode==14){
				long llSound = item.getLongValue();
				int id = JNIODef.LOUINT64(llSound);
				long idAttaHigh = JNIODef.HIUINT64(llSound);

				this.event.idSoundAlert = id;
				this.event.idAttaSoundAlertHigh = idAttaHigh;
				
				stopSound();
				if(idAttaHigh==0){
					if(this.event.idSoundAlert!=0){
						playing=JNIOMapSrv.LoadMediaAlertId(this.event.idSoundAlert);
					}
				}
				else{
					playing=JNIOMapSrv.LoadMediaForAttachment(llSound);
				}

				// The rebuild recreates this row too, so the return skips the refreshText and
				// notify below.
				rebuildItems(llSound, false);
				return;
			}
			else if(requestCode==15)
				this.event.bWndAlert = item.getIntValue();
			else if(requestCode == 16){
				this.event.idFnd = (int) item.getLongValue();
			}
			else if(requestCode==23) 
				this.alpha = item.getIntValue();
			else this.event.bLoopCnt = item.getIntValue();
			item.refreshText();
		}
		else if(requestCode == 10001){
			// An attachment that DbGetMapSaInfo can't find is ignored. A found one fills both
			// sound fields, and the rows are rebuilt with firstTime true so the choice list gains
			// its entry.
			long idData=bundle.getLong("idData");
			if(JNIOMapSrv.DbGetMapSaInfo(idData, true)==null)return;
			stopSound();

			this.event.idAttaSoundAlertHigh = JNIODef.HIUINT64(idData);
			this.event.idSoundAlert = JNIODef.LOUINT64(idData);

			rebuildItems(idData, true);

			playing = JNIOMapSrv.LoadMediaForAttachment(idData);
		}
		if(refresh){
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == toolbarHolder.back) {
			this.finish();
		}
		else if(v == toolbarHolder.right){
			// A point event with bSet 1 and nRadius 0 reaches the confirm dialog, and accepting it
			// still saves. Shapes, a nonzero radius or an unset trigger save directly.
			if(isShape || this.event.nRadius != 0 || this.event.bSet <=0) {
				saveAndExit();
				return;
			}
			
			DialogInterface.OnClickListener cb = (dialog, which) -> onRadiusWarningConfirm(dialog, which);
			
			String msg = StringRes.get("触发半径只有大于0才能触发GPS事件, 确定要继续吗？");
			oFun.showConfirm(this, null, msg, cb, StringRes.get("确定"));
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(false == loadBundleData()){
        	finish(); return;
        }
		setContentView(R.layout.list_title_bar);
		listView = (ListView)findViewById(R.id.listView_l);
		toolbarHolder = new TitleBar(this);
		refreshToolbar();
		
		listView.setOnItemClickListener(this);
		toolbarHolder.setClickListener(this, true);
		
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		
        // A dwShowClr of 0 means radius display is off. A zero alpha byte is read as 100.
        int iColor32 = this.event.dwShowClr;
        showColor = iColor32 != 0;
        color = iColor32 & 0xFFFFFF;
        alpha = (iColor32>>24) & 0xFF;
        if (alpha == 0) alpha = 100;
		
        long llSound = JNIODef.MAKEUINT64(this.event.idSoundAlert,this.event.idAttaSoundAlertHigh);
        rebuildItems(llSound, true);

    }
	@Override
	protected void onDestroy(){
		stopSound();
		super.onDestroy();
	}
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
    	int itemId;
    	ListItem item;
    	if(parent == listView){
			item = items.get(position);
			if(item == null) return;
			itemId = item.id; 
    	}
    	else return;
    	
    	StringRes.trace(itemId);
    	
		// Tapping a switch row toggles it through its slip listener, just as flipping the switch
		// itself would.
		if(item.type == 2) item.slipListener.onSlipChanged(item.slipView, !item.checked);
    	
		// No editor opens while AppContext.checkReady fails, though the toggle above has already
		// run.
		if( !AppContext.checkReady(this)) return;

		if(itemId == 12){
			editRadius(item);
		}
		else if(itemId == 13 || itemId==14 || itemId==15|| itemId==16 || itemId==23 || itemId == 17)
		{
			SingleCheckActivity.startFromItem(MarkEventSetActivity.this, position, item);
		}
		else if(itemId == 22){
			pickColor();
		}
		else if(itemId == 31){
			pickAttachment();
		}
	}

	@Override
	public void onSlipChanged(View src, boolean state) {
		ListItem item = ListItem.fromView(src);
		if ( item == null) return;
		int itemID = item.id;
		// Only the radius-display switch is handled. The rebuild uses firstTime false, so the
		// sound choices are kept.
		if(itemID==21){
			this.showColor = state;
			long llSound = JNIODef.MAKEUINT64(this.event.idSoundAlert,this.event.idAttaSoundAlertHigh);
			rebuildItems(llSound, false);
		}
	}
}
