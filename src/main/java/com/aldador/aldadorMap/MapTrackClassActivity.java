/*
 * An Android screen that edits the track class list of one custom class slot, chosen by the
 * iClassIdx extra. onCreate loads that slot's classes from the native track attributes into
 * classList. Tapping a row or Add opens MapTrackClassLinkActivity, because onCreate always sets
 * link mode, and the returned class replaces or is appended to the list. Save writes the whole
 * list back through SetMapTrackAdvAttrClass. Apply first checks the slot's style flag, packs the
 * list into a native array, reports how many tracks would be affected and asks for confirmation
 * through listeners that receive the array.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangText;

import java.util.ArrayList;

public class MapTrackClassActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, ClassDeleteCallback {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	
	ListView listView;
	LinearLayout toolbarLayout;
	TextView tooltitleView;
	Button toolLeftButton;
	Button toolRightButton;
	Button toolMiddleButton;
	
	/**
	 * Constant request code, so it can serve as a case label in onActivityResult.
	 */
	final int requestCode = 1002;
	int classIndex = 0;
	/**
	 * Set to true in onCreate before the views are built; it selects the link editor, shows the
	 * middle button and is copied to the adapter.
	 */
	boolean linkMode = false;
	
	TrackClassAdapter adapter = null;
	ArrayList classList = new ArrayList();
	
	void applyLabels(){
		// Raw label followed by the slot number, e.g. slot 2 gives the label then "2".
		String name = LangText.format("%s%d",LangText.getRawText("UTF8_CUSTOM_TRACK_CLASS"), classIndex);
		ViewUtil.setText(titleView, name);
		ViewUtil.setText(leftButton, LangText.getText("UTF8_BACK"));
		ViewUtil.setText(rightButton, LangText.getText("UTF8_SAVE"));
		
		ViewUtil.setText(toolLeftButton, LangText.getText("UTF8_ADD"));
		ViewUtil.setText(toolRightButton, LangText.getText("UTF8_DEFAULT"));
		
		ViewUtil.setText(toolMiddleButton, LangText.getText("UTF8_APPLY"));
	}
	
	public static void launch(Activity act, int iClassIdx){
		Class cls;
		cls = MapTrackClassActivity.class;
		Bundle bundle = new Bundle();
		
		bundle.putInt("iClassIdx", iClassIdx);
		ViewUtil.startActivity(act, cls, bundle);
	}
	public final int viewMode = 1;
	/**
	 * posIdx -1 means adding, with a null class. In link mode the index and class go to the link
	 * screen, and its result comes back with that index; otherwise an input dialog prefilled with
	 * the class name is shown.
	 */
	void editClass(int posIdx){
		VcTrackClass pClass = null;
		pClass = posIdx >= 0 ? (VcTrackClass)classList.get(posIdx) : null;
		
		if(linkMode){
			MapTrackClassLinkActivity.startForResult(this, requestCode, posIdx, pClass);
			return;
		}
		TrackClassEditCallback callback = new TrackClassEditCallback(this, posIdx);
		String title = posIdx >= 0 ? LangText.getText("UTF8_MODIFY") : LangText.getText("UTF8_ADD");
		String name = pClass != null ? ByteUtil.bytesToString(pClass.strClassName) : null;
		String hint = LangText.getText("UTF8_TRACK_CLASS");
		
		InputDialogUtil.showInputDialog(this, callback, title, hint, name,null, null, false);
	}

	@Override
	public void onDeleteItem(ArrayAdapter adapter, int pos, View v, VcTrackClass pClass) {
		String name = ByteUtil.bytesToString(pClass.strClassName);
		
		DialogUtil.showConfirm(this, null, LangText.formatText("UTF8_FMT_SURE_TO_DEL_S_S", LangText.getText("UTF8_TRACK_CLASS"), name),
			new TrackClassDeleteListener(this, pClass));
	}
	
	/**
	 * Missing extras leave classIndex at 0; it always returns true, so the check in onCreate never
	 * stops setup.
	 */
	public boolean readIntentArgs() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			classIndex = bundle.getInt("iClassIdx");
		}
		return true;
	}
	public void refreshList() {
		adapter.notifyDataSetChanged();
		
	}
	/**
	 * Converts the list to a typed array before passing it to native code for this slot.
	 */
	void saveClassList(){
		VcTrackClass []pClassList = (VcTrackClass[])classList.toArray(new VcTrackClass[0]); 
		JNIOMapSrv.SetMapTrackAdvAttrClass(pClassList, classIndex, true);
	}
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		if(ViewUtil.handleActivityResult(this, reqCode, resultCode, data) < 0){
			Bundle bundle;
			if((bundle = ViewUtil.getResultBundle(resultCode,data)) == null){
				return;
			}
			switch(reqCode){
			case requestCode:
			{
				// A negative index appends, an index inside the list replaces that entry, and one
				// outside it is dropped; a null class changes nothing.
				int idx = bundle.getInt("iClassIdx");
				VcTrackClass pClass = ByteUtil.getObject(bundle, "oClassInfo", VcTrackClass.class);
				if(pClass != null){
					if(idx < 0) 
						classList.add(pClass);
					else if(idx < classList.size()) 
						classList.set(idx, pClass);
					refreshList();
				}
			}
				break;
			
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(v == leftButton){
			finish();
		
		}
		else if(v == rightButton){
			saveClassList(); //保存修改
			finish();
			
		}
		else if(v == toolLeftButton){ //添加
			editClass(-1);
		}
		else if(v == toolRightButton){
			DefaultClassConfirmListener callback = new DefaultClassConfirmListener(this);
			
			String message = LangText.format("%s\n%s: %s", LangText.getText("UTF8_SURE_TO_USE_DEFAULT_TRACK_CLASS"),
					LangText.getText("UTF8_NOTE"),
					LangText.getText("UTF8_THIS_WILL_CLEAR_CUM_TRACK_CLASS_DATA"));
			DialogUtil.showConfirm(this, null, message, callback);
		}
		else if(v == toolMiddleButton){ //应用到轨迹
			// Apply works only in link mode and needs VIP level 5.
			if(!linkMode) return;
			if(!DialogUtil.checkVip(this, LangText.formatText("UTF8_FMT_S_FUNC_NEED_VIP5", LangText.getText("UTF8_TRACK_ATTR_SET")), 5))
				return;
			
			long hAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
			if(hAttr == 0){
				DialogUtil.showMessage(this, null, LangText.getText("UTF8_UNKNOWN_ERR"));
				return;
			}
			VcMapTrackAdvAttr attr;
			
			attr = JNIOConvObj.GetMapTrackAdvAttrObj(hAttr);
			if(attr == null){
				DialogUtil.showMessage(this, null, LangText.getText("UTF8_UNKNOWN_ERR"));
				return;
			}
			byte bUseStyle = 0;
			// Reads the style-enabled flag for slots 0 to 4; any other index leaves 0 and shows
			// the "not enabled" message.
			if(classIndex == 0) bUseStyle =  attr.bUseStyle0;
			else if(classIndex == 1) bUseStyle =  attr.bUseStyle1;
			else if(classIndex == 2) bUseStyle =  attr.bUseStyle2;
			else if(classIndex == 3) bUseStyle =  attr.bUseStyle3;
			else if(classIndex == 4) bUseStyle =  attr.bUseStyle4;
			
			if(bUseStyle == 0){
				String S = LangText.format("%s%s%d", LangText.getRawText("UTF8_NOT_ENABLED"), LangText.getRawText("UTF8_CUSTOM_TRACK_CLASS"), classIndex);
				DialogUtil.showMessage(this, null, S);
				return;
			}
			VcTrackClass[] pClassArr = (VcTrackClass[])classList.toArray(new VcTrackClass[0]);
			int nCount = pClassArr.length;
			if(nCount <= 0){
				DialogUtil.showMessage(this, null, LangText.getText("UTF8_NO_ANY_ITEM"));
				return;
			}
			long hArr = JNIOConvObj.NewTrackClassObjArrP(pClassArr);
			if(hArr == 0){
				DialogUtil.showMessage(this, null, LangText.getText("UTF8_UNKNOWN_ERR"));
				return;
			}
			
			// Slot 0 uses attribute index 1; every other slot uses 0.
			int nAttrIndex = classIndex == 0 ? 1 : 0;
			String name = LangText.getText("UTF8_ALL_V1");
			int []nAppliedCount = new int[1]; 
			int nAppliedChildCount;
			// Returns a count of affected children and writes a second count into
			// nAppliedCount[0]; both appear in the confirmation text.
			nAppliedChildCount = JNIOMapSrv.ApplyMapTrackClassAttr(classIndex, hArr, nCount, nAttrIndex, false, nAppliedCount);
			
			// When the call fails or finds nothing, no listener takes the native array, so it is
			// freed here. A positive child count with a zero second count shows the success text.
			if(nAppliedChildCount <= 0 || nAppliedCount[0] == 0){
				String message;
				JNIOmShare.OmFree(hArr);
				
				if(nAppliedChildCount < 0)
					message = LangText.getText("UTF8_UNKNOWN_ERR");
				else if(nAppliedChildCount == 0)
					message = LangText.formatText("UTF8_FMT_NO_FIND_S_CLASS_ATTR_ASSOCATE_TRACK", name);
				else
					message = LangText.formatText("UTF8_FMT_TRACK_CLASS_ATTR_SETOK", name, nAppliedChildCount);
				
				DialogUtil.showMessage(this, null, message);
				return;
			}
			String message = LangText.formatText("UTF8_FMT_SURE_APPLY_S_CLASS_ATTR_D_TRACK", 
				name, nAppliedChildCount, nAppliedCount[0]);
			// Both listeners receive hArr, so its release is left to them.
			ClassAttrConfirmListener callbackConfirm = new ClassAttrConfirmListener(this, hArr, nCount, nAttrIndex);
			ClassAttrCancelListener callbackCancel = new ClassAttrCancelListener(this, hArr);
			DialogUtil.showConfirmCancel(this, null, message, 
					callbackConfirm, 
					null, 
					callbackCancel, 
					null);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!readIntentArgs()) return;
	
		linkMode = true;
		setContentView(R.layout.list_title_tool_bar);
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		
		listView = (ListView)findViewById(R.id.listView_l);
		toolbarLayout = (LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		tooltitleView = (TextView)findViewById(R.id.textView_tooltitle);
		
		toolLeftButton = (Button)findViewById(R.id.btn_toolLeft);
		toolRightButton = (Button)findViewById(R.id.btn_toolRight);
		toolMiddleButton = (Button)findViewById(R.id.btn_toolMiddle);
		
		applyLabels();
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		ViewUtil.setVisibility(toolRightButton, View.VISIBLE);
		if(linkMode)
			ViewUtil.setVisibility(toolMiddleButton, View.VISIBLE);

		toolLeftButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);
		toolMiddleButton.setOnClickListener(this);
		
		adapter = new TrackClassAdapter(this, classList);
		adapter.deleteCallback = this;
		adapter.linkMode = linkMode; /*连接模式*/
		listView.setAdapter(adapter);
		
		/*获取自定义格式的轨迹类*/
		VcTrackClass []pClassArr = null;
		// Picks the stored list for the slot; if the attribute handle is 0, pClassArr stays null.
		long hAttr = JNIOMapSrv.GetMapTrackAdvAttrP(false);
		if(hAttr != 0){
			VcMapTrackAdvAttr attr = JNIOConvObj.GetMapTrackAdvAttrObj(hAttr);
			if(classIndex == 0)pClassArr = JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle0, attr.nCntStyle0);
			else if(classIndex == 1) pClassArr =  JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle1, attr.nCntStyle1);
			else if(classIndex == 2) pClassArr =  JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle2, attr.nCntStyle2);
			else if(classIndex == 3) pClassArr =  JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle3, attr.nCntStyle3);
			else if(classIndex == 4) pClassArr =  JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle4, attr.nCntStyle4);
		}
		int nCount = ByteUtil.arrayLength(pClassArr);
		for(int i = 0; i < nCount; i++){
			classList.add(pClassArr[i]);
		}
		
		
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Each row tap edits the class at that position.
		if(parent == listView){
			editClass(position);
		}
	}
}
