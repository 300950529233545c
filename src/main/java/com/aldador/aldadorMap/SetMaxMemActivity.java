/*
 * Lets the user pick a maximum map memory cache size or keep the default. The slip button switches
 * between default and custom, showing the seek-bar panel only when custom is chosen. The seek bar
 * starts at offset, half the device memory in MB, so the size shown and saved is progress plus
 * offset. Saving passes either the chosen size or the full memory size, together with the default
 * flag, to JNIOMapSrv.SetMapMemCacheSize.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

public class SetMaxMemActivity extends BaseActivity2 implements OnClickListener,SlipButton.OnSlipChangeListener,SeekBar.OnSeekBarChangeListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	TextView memLabel;
	SlipButton slipButton;
	LinearLayout memInfoLayout;
	TextView memInfoView;
	SeekBar seekBar;
	
	/**
	 * Half the device memory in MB, set in onCreate and added to every seek-bar progress.
	 */
	int offset = 0;
	
	public void updateMemInfoVisibility() {
		boolean isChecked = slipButton.isChecked();
		int visibility = isChecked ? View.VISIBLE : View.GONE;
		ViewUtil.setVisibility(memInfoLayout, visibility);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			boolean isDefault = slipButton.isChecked() == false;
			// In default mode the full memory size is sent: with 4096 MB, offset 2048 and max 2048
			// give 4096, sent with isDefault true.
			int progress = seekBar.getMax() + offset;
			if(!isDefault) {
				// In custom mode progress 512 with offset 2048 saves 2560.
				progress = seekBar.getProgress() + offset;
			}
			JNIOMapSrv.SetMapMemCacheSize(progress, isDefault);
			ViewUtil.closeActivity(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_max_mem);
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		
		memLabel = (TextView)findViewById(R.id.textView_setMem);
		slipButton = (SlipButton)findViewById(R.id.slipButton_setMem);
		memInfoLayout = (LinearLayout)findViewById(R.id.linearLayout_memInfo);
		memInfoView = (TextView)findViewById(R.id.textView_memInfo);
		seekBar = (SeekBar)findViewById(R.id.seekBar_memInfo);
		applyTexts();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		slipButton.setOnSlipChangedListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		
		// the seek bar covers the upper half of the available memory size
		int nMemSize = oFun.getMemSizeMb(this);
		// Integer division: 3001 MB gives offset 1500 and a seek-bar max of 1501.
		offset = nMemSize / 2;
		int nMemCacheSize = JNIOMapSrv.GetMapMemCacheSize();
		// A stored cache size of zero means the default is in use.
		boolean isDefault = (nMemCacheSize == 0);
		slipButton.setCheck(!isDefault);
		int progress = isDefault ?  nMemSize : nMemCacheSize;
		progress -= offset;
		// setMax must come before setProgress, since SeekBar clamps progress to the current max; a
		// stored size below offset gives a negative progress, clamped to 0.
		seekBar.setMax(nMemSize - offset);
		seekBar.setProgress(progress);
		updateMemInfoVisibility();
		updateMemLabel();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
		// Fires for both user and programmatic changes, so the label always follows the bar.
		updateMemLabel();
	}
	@Override
	public void onSlipChanged(View v, boolean checkState) {
		updateMemInfoVisibility();
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {};	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {};

	void applyTexts() {
		ViewUtil.setText(titleView, StringRes.getText("设置最大内存缓冲"));
		ViewUtil.setText(rightButton, StringRes.getText("保存"));
		ViewUtil.setText(memLabel, StringRes.getText("设置最大内存缓冲"));
	}
	
	public void updateMemLabel() {
		// Progress 512 with offset 2048 shows "2560 M".
		String text = StringRes.format("%d M", seekBar.getProgress() + offset); 
		ViewUtil.setText(memInfoView, text);
	}
}
