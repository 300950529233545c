package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/** The five-slot tool bar of the cloud data screen (see ToolBarViews), with its buttons' names. */
public class ToolbarButtons extends ToolBarViews {
	public Button btnUpload, btnDownload, btnShare, btnDelete, btnDetail;
	public View friendBar, ownBar, spareBar;

	public ToolbarButtons(Activity act) {
		super(act);
		btnUpload = firstButton;
		btnDownload = secondButton;
		btnShare = thirdButton;
		btnDelete = fourthButton;
		btnDetail = fifthButton;
		friendBar = extraLayout;
		ownBar = inviteLayout;
		spareBar = quitLayout;
	}
}
