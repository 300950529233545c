/*
 * Shows a list of three fixed rows. The first two rows open a screen. The third row waits for a
 * result under request code 1 and hands that result back to whoever started this screen. The title
 * bar's clicks arrive at onClick, which closes the screen.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * Backs up and restores the map data: backs up the favorites (MapSignBakActivity), sets the
 * automatic backup (SelAutoBakFavActivity), or picks a backup to restore (ImportBackupActivity),
 * whose result (strFilePath) goes back to the caller.
 */
public class BackupAndRecoveryActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		TitleBar titleBar = new TitleBar(this);
		titleBar.setClickListener(this, false);
		ViewUtil.setText(titleBar.titleText, StringRes.get("备份与恢复"));
		ListView list = findViewById(R.id.listView_l);
		// Row order matters. onItemClick maps positions 0 and 1 to the two screens and every other
		// position to the import screen, so reordering these labels changes what each tap opens.
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
				Arrays.asList(StringRes.get("备份"), StringRes.get("自动备份"), StringRes.get("导入备份"))));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click delivered to this listener ends the screen, with no check of which view was
		// clicked.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) ViewUtil.startActivity(this, MapSignBakActivity.class, null);
		else if (position == 1) ViewUtil.startActivity(this, SelAutoBakFavActivity.class, null);
		else ViewUtil.startForResult(this, ImportBackupActivity.class, 1, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled import leaves this screen open. Any other result code is forwarded
		// unchanged, together with the returned extras, or with none when no intent came back.
		if (requestCode == 1 && resultCode != Activity.RESULT_CANCELED)
			ViewUtil.finishWithResult(this, resultCode, data == null ? null : data.getExtras());
	}
}
