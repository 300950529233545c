package com.aldador.camera;

import android.app.Activity;
import android.content.Intent;

/** What the in-app camera is started with: single or multi shot, EXIF, watermark, save folder. */
public class CameraParam {
	public static final int REQUEST_CODE = 21006;
	public boolean multiShot, saveExif, watermark;
	public String saveDir;
	public Activity activity;

	public static class Builder {
		final CameraParam p = new CameraParam();
		public Builder setMultiShot(boolean on) { p.multiShot = on; return this; }
		public Builder setActivity(Activity act) { p.activity = act; return this; }
		public Builder setSaveExif(boolean on) { p.saveExif = on; return this; }
		public Builder setWatermark(boolean on) { p.watermark = on; return this; }
		public Builder setSaveDir(String dir) { p.saveDir = dir; return this; }
		public CameraParam build() { return p; }
		/** Opens the camera screen cls for a result; the settings go as extras. */
		public void start(Class<? extends Activity> cls) {
			Intent it = new Intent(p.activity, cls);
			it.putExtra("multiShot", p.multiShot);
			it.putExtra("saveExif", p.saveExif);
			it.putExtra("watermark", p.watermark);
			it.putExtra("saveDir", p.saveDir);
			p.activity.startActivityForResult(it, REQUEST_CODE);
		}
	}
}
