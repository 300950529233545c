/*
 * Drives a five-slot toolbar. Init must run first: it binds each slot's layout, icon and label
 * from parallel id arrays, makes the layout clickable with this object as its listener, and then
 * fills the labels through IntL. IntL and onClick both rely on the arrays that Init fills. onClick
 * finds the tapped slot by identity, resets the tip control and the last activity on the shared
 * MyStaMem.mainActivity, and then either forwards to that activity or starts another activity.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.IL;

public class MainToolbar implements View.OnClickListener {
	
	View view_mainToolbar = null;
	Activity activity = null;
	
	/**
	 * Index i of all three arrays refers to the same slot. The slot order matches the id arrays in
	 * Init and the branches in onClick.
	 */
	LinearLayout linearLayout_l[] = new LinearLayout[5];
	ImageView imageView_m[] = new ImageView[5];
	TextView textView_t[] = new TextView[5];
	
	public void IntL() {
		
		oFun.setTextViewTxt(textView_t[0], IL.getMl("UTF8_LOCATION"));
		oFun.setTextViewTxt(textView_t[1], IL.getMl("UTF8_EDIT"));
		oFun.setTextViewTxt(textView_t[2], IL.getMl("UTF8_FAVORITE"));
		oFun.setTextViewTxt(textView_t[3], IL.getMl("UTF8_I_AM_HERE"));
		oFun.setTextViewTxt(textView_t[4], IL.getMl("UTF8_MORE"));
	}
	
	public void Init(Activity activity, View vParent) {
		this.activity = activity;
		view_mainToolbar = vParent;
		
		int []lid = {
			R.id.linearLayout_l0,
			R.id.linearLayout_l1,
			R.id.linearLayout_l2,
			R.id.linearLayout_l3,
			R.id.linearLayout_l4,
		};
		int []iid = {
			R.id.imageView_m0,
			R.id.imageView_m1,
			R.id.imageView_m2,
			R.id.imageView_m3,
			R.id.imageView_m4,
		};
		int []tid = {
			R.id.textView_t0,
			R.id.textView_t1,
			R.id.textView_t2,
			R.id.textView_t3,
			R.id.textView_t4,
		};
		
		MyLinearLayout myLinearLayout_mainToolbar = (MyLinearLayout) vParent.findViewById(R.id.myLinearLayout_mainToolbar);
		myLinearLayout_mainToolbar.layoutFlag = 1;
		
		// Every id must resolve in vParent; otherwise setClickable on a null layout throws.
		for(int i=0;i<linearLayout_l.length;++i) {
			linearLayout_l[i] = (LinearLayout) vParent.findViewById(lid[i]);
			imageView_m[i]= (ImageView) vParent.findViewById(iid[i]);
			textView_t[i]= (TextView) vParent.findViewById(tid[i]);
			linearLayout_l[i].setClickable(true);
			linearLayout_l[i].setOnClickListener(this);
		}
		
		IntL();
	}
	
	@Override
	public void onClick(View v) {
		
		int idx = -1;
		// Compares by reference. A view that is not one of the five slots leaves idx at -1, and
		// nothing happens.
		for(int i=0;i<linearLayout_l.length;++i) {
			if(v == linearLayout_l[i]) {
				idx = i;
				break;
			}
		}
		if(idx >= 0) {
			MyStaMem.mainActivity.hideTipControl(false);
			MyStaMem.mainActivity.clearLastActivity();
		}
		
		if(idx == 0) {
			// Reuses the main activity's own click handling by passing it the location button.
			MyStaMem.mainActivity.onClick(MyStaMem.mainActivity.btnLocationMe);
		}else if(idx == 1) {
			MyStaMem.mainActivity.setMainTitlebar(1048576);
		}else if(idx == 2) {
			Intent it = new Intent(activity, SignManageTreeViewActivity2.class);
			activity.startActivity(it);
		}else if(idx == 3) {
			Intent it = new Intent(activity, HereIActivity.class);
			activity.startActivity(it);
		}else if(idx == 4) {
			Intent it = new Intent(activity, MoreActivity.class);
			activity.startActivity(it);
		}
	}
}
