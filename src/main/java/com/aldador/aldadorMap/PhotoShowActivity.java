/*
 * Runs a photo capture and preview screen. It starts a camera: the in-app camera activity in mode
 * 2, otherwise the system IMAGE_CAPTURE intent writing to a temporary file. processCapturedPhoto
 * then resizes the image, fills in missing GPS and capture-date EXIF data and builds a compass
 * direction label. When address or time watermarks or address naming apply, applyLocation resolves
 * them first; the bytes are then written on one background HandlerThread, and onSaveResult, back
 * on the UI thread, builds the attachment intent, links the photo to a map sign and rebuilds the
 * pager. Static fields here and on aldadorMapActivity and AppSettings carry state between shots,
 * and onDestroy resets several of them.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldador.camera.CameraParam;
import com.aldador.aldadorLib.Action;
import com.aldador.aldadorLib.MutiTouchViewPager;
import com.aldador.aldadorLib.MyBmpView;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PhotoShowActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Image buffers kept for saving to the album when the save-source setting is on. It is static,
     * so it outlives a single instance; it is replaced with a new list after album saves and in
     * onDestroy, and its order is kept in step with photoPathList when a photo is replaced.
     */
    public static ArrayList<byte[]> savedPhotos = new ArrayList<>();

    TitleBar topBinding;
    ToolBarViews bottomBinding;
    private PhotoPagerAdapter pagerAdapter;
    MutiTouchViewPager viewPager;
    /**
     * Direction watermark text, set in processCapturedPhoto when direction watermarks are on, or
     * taken from the first picture_path_key entry in onSaveResult.
     */
    private String direction = "";
    VcOExifInfo exifInfo;
    /**
     * Read from the iMillion extra and passed on to the capture intent; the resize limit used in
     * processCapturedPhoto comes from attaImgPixel instead.
     */
    private int megaPixels;
    /**
     * Passed to makeAttachIntent; processCapturedPhoto sets it to false once the source buffer is
     * being kept for the album.
     */
    boolean saveOnCapture = true;
    Bundle extras = new Bundle();
    /**
     * Entries returned by the in-app camera under picture_path_key. Each map is read for src, and
     * onSaveResult also reads time, direction, lat, lng and alt from the first entry. It stays
     * null on the system camera path.
     */
    ArrayList<HashMap<String, Object>> picturePaths;
    /**
     * A value of 2 selects the in-app camera in launchCamera; any other value uses the system
     * capture intent.
     */
    private int mode = 1;
    boolean forceWatermark = false;
    /**
     * Time for the time watermark in seconds, chosen in applyLocation or taken from the in-app
     * camera entry.
     */
    private int locationTime;
    private boolean watermarkEnabled;
    float azimuth;
    /**
     * Created on first use by getBackgroundHandler, and its looper is quit in onDestroy.
     */
    private Handler backgroundHandler;
    /**
     * Identifies the latest processed capture; applyLocation returns at once if it was started for
     * an older one.
     */
    private VcOExifInfo lastExifInfo;
    /**
     * Both fields are volatile because onPostExecute writes them on the main thread while
     * applyLocation polls them on a background thread.
     */
    private volatile String geocodedAddress;
    private volatile boolean geocodeDone;
    /**
     * Path of the file that is being written or was just shown. It is static and is reused when
     * the only photo is retaken.
     */
    private static String currentImagePath;
    /**
     * Set by the retake buttons; every click clears it first, so it only covers the capture that
     * the retake starts.
     */
    boolean replacingPhoto = false;
    /**
     * Shared by reference with each PhotoPagerAdapter, so the adapter is rebuilt after every
     * change.
     */
    private final ArrayList<String> photoPathList = new ArrayList<>();
    /**
     * Stays -1 unless the launch extras set bMainActivity. In that case it holds iCode, and a
     * value of 21005 makes attachPhotoSign link photos to map signs.
     */
    int requestCode = -1;

    /**
     * Shows one centred MyBmpView per file path. It holds the caller's list, not a copy, so the
     * activity creates a new adapter after changing that list instead of notifying this one.
     */
    static class PhotoPagerAdapter extends PagerAdapter {
        private final Context context;
        private final ArrayList<String> paths;

        public PhotoPagerAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            RelativeLayout layout = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            MyBmpView imageView = new MyBmpView(context);
            layout.addView(imageView, lp);
            // Returning true consumes long presses so that nothing further handles them.
            imageView.setOnLongClickListener(v -> true);
            // The whole file is decoded on the UI thread each time a page is created. decodeFile
            // returns null for a file it cannot decode, and that null goes straight to setBmp.
            Bitmap bm = BitmapFactory.decodeFile(paths.get(pos));
            imageView.setBmp(bm);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object o) {
            container.removeView((View) o);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page key is its own layout object, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public int getCount() {
            return paths.size();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GeocodeTask extends AsyncTask<Location, Void, String> {
        Context context;

        public GeocodeTask(Context context) {
            super();
            this.context = context;
        }
        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder;
            String streetAddress = "";
            int nCount = 1;
            int iGeoCodeMode = oFun.getGeocodeMode();
            if (iGeoCodeMode == 5 || iGeoCodeMode == 4)
                nCount = 2;
            geocoder = new Geocoder(context, Locale.getDefault());
            Location loc = params[0];
            List<Address> addresses = null;
            try {
                // Asks for a single result. An IOException or IllegalArgumentException leaves
                // addresses null, and the task then returns an empty string.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException ex) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                ex.printStackTrace();
            } catch (IllegalArgumentException ex2) {
                ex2.printStackTrace();
            }

            if (null != addresses && !addresses.isEmpty()) {
                StringBuilder address = new StringBuilder();
                Address item = addresses.get(0);
                for (int kk = 0; kk <= item.getMaxAddressLineIndex(); ++kk) {
                    address.append(item.getAddressLine(kk));
                    if (kk == nCount)
                        break;
                }
                streetAddress = address.toString();
            }
            return streetAddress;
        }

        /**
         * Runs on the main thread. An empty result is replaced with the failure text, so a poller
         * that sees geocodeDone never sees an empty address from this path.
         */
        protected void onPostExecute(String addresses) {
            if (null == addresses || addresses.isEmpty())
                addresses = StringRes.get("解析失败");
            // The address is stored before the done flag, so a reader that sees geocodeDone as
            // true also sees this address through the volatile fields.
            geocodedAddress = addresses;
            geocodeDone = true;
        }
    }

    /**
     * Mode 2 starts the in-app camera for one shot, with EXIF saving and the forced-watermark
     * flag; its results come back through picture_path_key. Other modes start the system camera
     * with request code 1.
     */
    private void launchCamera() {
        if (mode == 2) {
            String fileDir = oFun.getAppPath(this, "/omap/otmp/");
            File imageDir = new File(fileDir);
            // mkdir creates only the last directory, so the parent must already exist, or the
            // toast is shown and no camera starts.
            if (!imageDir.exists() && !imageDir.mkdir()) {
                oFun.showToast(this, StringRes.get("打开文件失败"));
                return;
            }
            new CameraParam.Builder().setMultiShot(false).setActivity(this).setSaveExif(true).setWatermark(forceWatermark).setSaveDir(fileDir).start(MyCameraActivity.class);
        } else {
            // Buttons stay disabled until onSaveResult or a cancelled camera result turns them
            // back on.
            setButtonsEnabled(false); // disable buttons
            // A new Bundle keeps watermark values from the previous shot out of this one's result.
            extras = new Bundle();
            String baseDir = oFun.getAppPath(this, "/omap/otmp/");
            File imageDir = new File(baseDir);
            if (!imageDir.exists())
                imageDir.mkdirs();
            // Each new shot gets a timestamped name. Only a retake while the list holds one photo
            // or none reuses currentImagePath, so the single photo's file is overwritten.
            if (!replacingPhoto || photoPathList.size() > 1)
                currentImagePath = baseDir + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("android.intent.extra.quickCapture", true);
            // The camera app writes to a FileProvider content URI built by getPhotoUri.
            intent.putExtra("output", getPhotoUri(currentImagePath));
            intent.putExtra("iMillion", megaPixels);
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                oFun.showToast(this, StringRes.get("打开相机失败"));
            }
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        topBinding.rightButton.setEnabled(enabled);
        bottomBinding.okButton.setEnabled(enabled);
    }

    /**
     * Starts one HandlerThread on first use. Every image write posted through here runs in order
     * on that thread.
     */
    private Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread ht = new HandlerThread("background");
            ht.start();
            backgroundHandler = new Handler(ht.getLooper());
        }
        return backgroundHandler;
    }

    /**
     * Its signature fits DialogInterface.OnClickListener, which lets processCapturedPhoto pass it
     * as a method reference. On Android Q and later it opens this app's details page; before Q it
     * opens the device location settings.
     */
    private void openLocationSettings(DialogInterface d, int i) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //跳转到当前应用的设置界面
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            } else {
                //跳转到手机的定位设置界面
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                startActivity(intent);
            }
        } catch (Exception e) {
            oFun.showToast(this, StringRes.get("无法打开安卓定位设置页面"));
        }
    }

    /**
     * Runs on a background thread when an address is needed and on the UI thread when only the
     * time is. The last five arguments are only passed on to postSaveTask.
     */
    private void applyLocation(VcOExifInfo exifInfo, int dateTime, byte[] bytes, Intent intent,
                               String[] pszContainerName, int attaImgPixel, int[] iAttaRet) {
        LocationInfo loc = AppContext.instance.getLocationInfo();
        // Compares by reference with the latest capture, so work for a superseded photo is
        // dropped.
        if (lastExifInfo != exifInfo)
            return;

        // Example: image time 1000 and fix time 1100 differ by 100, which is under 300, so 1000 is
        // kept. With a fix time of 1400 the gap is 400, so 1400 is used. With no fix, the server
        // time is used. timeMs is divided by 1000 to get seconds.
        if (AppSettings.watermarkTime && watermarkEnabled) {
            // add time
            int srvTime = JNIOmClient.GetSrvTime();
            int locTime = 0;
            if (loc != null && loc.timeMs != 0)
                locTime = (int) (loc.timeMs / 1000);
            if (dateTime <= 0 || locTime == 0 || Math.abs(dateTime - locTime) >= 300)
                locationTime = locTime != 0 ? locTime : srvTime;
            else
                locationTime = dateTime; // image time is close to the location time
        }

        if ((AppSettings.watermarkAddress && watermarkEnabled) || AppSettings.nameByAddress) {
            // load address
            lookup:
            {
                if (loc != null) {
                    // The query uses the photo's EXIF coordinates; only the provider name comes
                    // from the current location info.
                    Location gpsLoc = new Location(loc.provider);
                    gpsLoc.setLatitude(exifInfo.dLat);
                    gpsLoc.setLongitude(exifInfo.dLng);

                    // The flag is cleared before the task starts, so a true left over from an
                    // earlier lookup does not end the wait early.
                    geocodeDone = false;
                    new GeocodeTask(this).execute(gpsLoc);
                    long startTime = System.currentTimeMillis();
                    // The wait calls USLEEP(10) between checks and gives up after 1000 ms of
                    // wall-clock time. It depends on running off the main thread, because
                    // onPostExecute is delivered there, which is why processCapturedPhoto runs
                    // this in the background whenever an address is needed.
                    do {
                        if (System.currentTimeMillis() - startTime >= 1000)
                            break lookup;
                        JNIOCommon.USLEEP(10);
                    } while (!geocodeDone);
                    geocodeDone = false;
                } else {
                    // With no location info, the platform geocoder is skipped and only the HTTP
                    // lookup below is tried.
                    geocodedAddress = null;
                }
            }
            // A timeout or empty result falls back to HttpGeocode. That call takes longitude
            // before latitude.
            if (geocodedAddress == null || geocodedAddress.equals("")) {
                geocodedAddress = JNIOCommon.HttpGeocode(exifInfo.dLng, exifInfo.dLat, 500, 0);
                if (geocodedAddress == null || geocodedAddress.equals("")) {
                    geocodedAddress = StringRes.get("解析失败");
                }
            }
            // The save is posted only in this branch. When only the time watermark applies,
            // processCapturedPhoto posts the save itself after this runs.
            this.postSaveTask(bytes, intent, pszContainerName, attaImgPixel, iAttaRet);
            // The stored address is read later by attachPhotoSign to name a newly created sign.
            if (AppSettings.nameByAddress)
                aldadorMapActivity.lastAddress = geocodedAddress;
        }
    }

    /**
     * Used as the watermark dialog's cancel action. It closes the screen only for the dialog shown
     * at startup, so cancelling before a retake keeps the preview.
     */
    private void finishIf(boolean save) {
        if (save)
            finish();
    }

    /**
     * Runs on the UI thread after writeImageFile. On failure it only reports the error and turns
     * the buttons back on. On success it builds the result extras, attaches the file, and updates
     * the pager and savedPhotos for an append or a replacement.
     */
    private void onSaveResult(boolean ok, VcOExifInfo info, Intent intent, float latlngZoom,
                              String[] pszContainerName, int attaImgPixel, int[] iAttaRet) {
        if (!ok) {
            oFun.showToast(this, StringRes.format("%s[%s]", StringRes.get("写入文件失败"), currentImagePath));
            setButtonsEnabled(true); // restore buttons
            return;
        }
        // Values from the in-app camera's first entry replace the computed time, direction,
        // coordinates and altitude.
        if (picturePaths != null && !picturePaths.isEmpty()) {
            Object obj = picturePaths.get(0).get("time");
            if (obj != null)
                locationTime = (int) obj;
            obj = picturePaths.get(0).get("direction");
            if (obj != null)
                direction = (String) obj;
            obj = picturePaths.get(0).get("lat");
            if (obj != null)
                info.dLat = (double) obj;
            obj = picturePaths.get(0).get("lng");
            if (obj != null)
                info.dLng = (double) obj;
            obj = picturePaths.get(0).get("alt");
            if (obj != null)
                ExifUtil.altitude = (int) obj;
        }
        // Address, time and direction go into the extras only when their watermark settings are
        // on. The raw azimuth is added in every case.
        extras.putBoolean("bWatermark", watermarkEnabled);
        if (AppSettings.watermarkAddress)
            extras.putString("sLlAddr", geocodedAddress);
        if (AppSettings.watermarkTime)
            extras.putInt("iLlTime", locationTime);
        if (AppSettings.watermarkDirection)
            extras.putString("sDirection", direction);
        extras.putFloat("dAngle", azimuth);
        intent.putExtras(extras);
        if (mode == 2) {
            AppSettings.lastPhotoName = currentImagePath;
        } else {
            AppSettings.lastPhotoName = currentImagePath;
        }
        // latlngZoom here holds the azimuth captured in postSaveTask, which arrives through that
        // parameter name.
        Intent newIntent = oFun.makeAttachIntent(latlngZoom,
                info.dLng, info.dLat, this, 21004, -1,
                intent, null, pszContainerName, attaImgPixel, iAttaRet, saveOnCapture);
        oFun.processAttachIntent(newIntent, currentImagePath);
        setButtonsEnabled(true); // restore buttons
        // Does nothing unless requestCode is 21005.
        attachPhotoSign();

        // item replacing and append
        int curIndex = viewPager.getCurrentItem();
        // The current index is read before the list changes. With continuous shooting the list is
        // cleared, so only the newest photo is shown. A retake of [a,b,c] on page 1 removes b and
        // inserts the new path at 1, giving [a,new,c].
        if (AppSettings.continuousShoot)
            photoPathList.clear();
        else if (replacingPhoto && !photoPathList.isEmpty()) {
            photoPathList.remove(curIndex);
            if (JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0 && aldadorMapActivity.multiPhoto) {
                savedPhotos.remove(curIndex);
            }
        }
        // processCapturedPhoto appended the new album buffer at the end, so it is moved to
        // curIndex to stay aligned with the replaced page.
        if (replacingPhoto) {
            photoPathList.add(curIndex, currentImagePath);
            if (JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0 && aldadorMapActivity.multiPhoto ) {
                byte[] removed = savedPhotos.remove(savedPhotos.size() - 1);
                savedPhotos.add(curIndex, removed);
            }
        } else
            photoPathList.add(currentImagePath);

        // A new adapter is needed because the shared list changed in place. The pager then shows
        // the replaced page or the newest one.
        pagerAdapter = new PhotoPagerAdapter(this, photoPathList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(replacingPhoto ? curIndex : photoPathList.size() - 1);
    }

    /**
     * Runs on the background handler thread. It hands its result to onSaveResult on the UI thread.
     */
    @SuppressLint("LongLogTag")
    private void writeImageFile(byte[] bytes, VcOExifInfo info, Intent intent, float latlngZoom,
                                String[] pszContainerName, int attaImgPixel, int[] iAttaRet) {
        File saveFile = new File(currentImagePath);
        // Set only when the file was opened but writing to it failed
        OutputStream outputStream = null;
        boolean written = false;
        try {
            OutputStream fileStream = new FileOutputStream(saveFile);
            try {
                fileStream.write(bytes);
                fileStream.close();
                written = true;
            } catch (Throwable e) {
                outputStream = fileStream;
                throw e;
            }
        } catch (IOException e) {
            Log.w("com.aldador.aldadorMap.PhotoShowActivity", "Cannot write to " + saveFile, e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            // Success needs a completed write and close with no failed stream. The callback is
            // posted from finally, so onSaveResult runs whether the write succeeded or failed.
            boolean ok = (outputStream == null && written);
            ThreadUtil.runOnUiThread(() -> onSaveResult(ok, info, intent, latlngZoom, pszContainerName, attaImgPixel, iAttaRet));
        }
    }

    /**
     * Only acts for request code 21005. It stores the current path as a map attachment and either
     * adds it to an existing sign or creates a photo sign at a position chosen from settings.
     */
    private void attachPhotoSign() {
        if (requestCode == 21005) {
            if (extras == null) {
                aldadorMapActivity.photoState = 0; // Reset the flag
                return;
            }

            // The file read only checks that the file can be read; the bytes stored next are the
            // path's bytes, not the image contents.
            byte[] imgBuf = JNIOCommon.hreadfile(StringUtil.toBytes(currentImagePath));
            if (imgBuf == null) {
                AppContext.instance.refreshMap();
                return;
            }
            imgBuf = StringUtil.toBytes(currentImagePath);

            // Attaching to an existing sign uses attachSignId; otherwise the target is the photo
            // sign from an earlier shot, and 0 leads to a new sign below.
            int attaObjId = aldadorMapActivity.attachToSign ? aldadorMapActivity.attachSignId : aldadorMapActivity.photoSignId;
            long[] dwAttaId = new long[1];
            int nowTime = JNIOmClient.GetSrvTime();
            // A negative result or a zero attachment id stops here.
            if (JNIOCommon.NamedSaveMapSaBuf(imgBuf, dwAttaId, 1, nowTime) < 0
                    || dwAttaId[0] == 0) {
                oFun.showToast(this, StringRes.get("未知错误"));
                return;
            }

            if (attaObjId != 0) {
                int ret;
                // A retake stores the attachment again with time 0 and rewrites the sign's
                // attachment list through updateSignAttachments; a new shot is appended.
                if (replacingPhoto) {
                    ret = JNIOCommon.NamedSaveMapSaBuf(imgBuf, dwAttaId, 1, 0);
                    updateSignAttachments(attaObjId, dwAttaId[0]);
                } else {
                    ret = JNIOMapSrv.AppendObjMapSignSa(attaObjId, dwAttaId[0]);
                }

                // Room is the backup slots plus one main attachment. An append returning 0 means
                // the sign is full, so the limit is shown and the OK button is hidden to stop
                // further shots.
                int nBkTotalCnt = JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1;
                if (ret < 0) {
                    oFun.showToast(this, StringRes.get("未知错误"));
                    return;
                } else if (ret == 0 && !replacingPhoto) {
                    oFun.showToast(this, StringRes.fillArg(
                            StringRes.getCountText("标签最多只能添加%1个附件", nBkTotalCnt), nBkTotalCnt));
                    ViewUtil.setVisibility(bottomBinding.okButton, View.INVISIBLE);
                    return;
                }
                if (AppSettings.notifyAttach)
                    oFun.showAttachResult(attaObjId, dwAttaId[0], ret, nBkTotalCnt);
                if (AppSettings.continuousShoot) {
                }
            } else {
                VcLatLngExt latlng;
                // A pending temporary sign takes priority. Its id is cleared once read,
                // coordinates of (0,0) count as having no location, and the temporary sign is
                // cleared after use.
                if (JNIODef.IS_TMP_SIGN_OBJID(aldadorMapActivity.tmpSignId)) {
                    VcMapSign pInfo = JNIOMapSrv.GetObjMapSign(aldadorMapActivity.tmpSignId, true);
                    aldadorMapActivity.tmpSignId = 0; // Reset the flag
                    if (pInfo == null)
                        return;
                    if (pInfo.mp.lat == 0 && pInfo.mp.lng == 0) {
                        oFun.showToast(this, StringRes.get("获取不到位置信息"));
                        return;
                    }
                    latlng = new VcLatLngExt(pInfo.mp.lat, pInfo.mp.lng, pInfo.bRealLl);
                    JNIOMapSrv.SetTmpMapSign(0, 0, latlng.bRealLl != 0, 0, -1, 0, true);
                } else if (AppSettings.photoPosMode == 1) {
                    long x = AppContext.instance.getCenterX();
                    long y = AppContext.instance.getCenterY();
                    int nLv = AppContext.instance.getZoomLevel();
                    int tsVal = AppContext.instance.TourSession();
                    if (AppSettings.useScreenCenter && !JNIOMapSrv.Is3DMode()) {
                        long[] xy = oFun.getScreenCenter();
                        if (xy == null) {
                            oFun.showToast(this, StringRes.get("获取屏幕中心点坐标失败"));
                            return;
                        }
                        x = xy[0];
                        y = xy[1];
                    }
                    if (JNIOMapSrv.Is3DMode() && AppContext.instance.glSurfaceView != null) {
                        long[] xy = oFun.getScreenCenter3d();
                        if (xy == null) {
                            oFun.showToast(this, StringRes.get("获取屏幕中心点坐标失败"));
                            return;
                        }
                        x = xy[0];
                        y = xy[1];
                    }
                    latlng = JNIOMapSrv.MapPixelToCoordTypeLngLat(x, y, nLv, tsVal);
                } else { // Get my current location
                    double[] dMeLng = BitmapUtil.getMyLngLat(AppContext.instance);
                    if (dMeLng == null) {
                        oFun.showToast(this, StringRes.get("获取不到我的位置"));
                        return;
                    }
                    latlng = new VcLatLngExt();
                    latlng.lng = dMeLng[0];
                    latlng.lat = dMeLng[1];
                    latlng.bRealLl = 0;
                }
                // Create a new photo sign holding the attachment
                attaObjId = JNIOMapSrv.NewPhotoSaSign(latlng.lat, latlng.lng,
                        latlng.bRealLl != 0, dwAttaId[0], false, nowTime);

                // Address naming runs before shape naming, so a non-empty shape name replaces the
                // address name when both are on.
                if (AppSettings.nameByAddress && !"".equals(aldadorMapActivity.lastAddress)
                        && aldadorMapActivity.lastAddress != null) {
                    JNIOMapSrv.SetObjItemNameInTree(attaObjId, aldadorMapActivity.lastAddress);
                }
                if (AppSettings.nameByShape) {
                    aldadorMapActivity.lastShapeName = StringUtil.fromBytes(JNIOMapSrv
                            .GetShapeNameByLatlng(latlng.lat, latlng.lng,
                                    latlng.bRealLl != 1));
                    if (aldadorMapActivity.lastShapeName != null
                            && !aldadorMapActivity.lastShapeName.isEmpty()) {
                        JNIOMapSrv.SetObjItemNameInTree(attaObjId,
                                aldadorMapActivity.lastShapeName);
                    }
                }

                // The new sign id is stored, so the next shot in this session takes the append
                // branch above.
                if (attaObjId != 0) {
                    aldadorMapActivity.photoSignId = attaObjId;
                    // Showing the dialog returns early and skips the attach notification.
                    if (AppSettings.showAttachDialog && oFun.canShowDialog(this)) {
                        SignAttachDialog attachDialog = new SignAttachDialog(this,
                                aldadorMapActivity.photoSignId, dwAttaId[0], 1, 0, true, true, true).init();
                        attachDialog.setGravity(Gravity.CENTER);
                        attachDialog.show();
                        return;
                    }
                    if (AppSettings.notifyAttach)
                        oFun.showAttachResult(aldadorMapActivity.photoSignId, dwAttaId[0], 1, 0);

                    if (AppSettings.continuousShoot && AppContext.instance != null) {
                        aldadorMapActivity.photoSignId = attaObjId;
                        aldadorMapActivity.photoState = 0;
                    }

                    return;
                }
                // Reached when NewPhotoSaSign returned 0.
                oFun.showToast(this, StringRes.get("未知错误"));
            }
        }
    }

    /**
     * Returns true when the watermark prompt is shown. Its confirm action then starts the camera,
     * and cancel calls finishIf(bInit), so callers start the camera themselves only on false. The
     * prompt needs the VIP check, the photo-watermark config, one of the text, logo or remark
     * watermarks, and the prompt setting.
     */
    private boolean showWatermarkVipDialog(boolean bInit)
    {
        boolean canTakeWater = JNIOMapSrv.IsVipL(1);
        if (canTakeWater && JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) != 0) {
            if ((AppSettings.watermarkText || AppSettings.watermarkLogo || AppSettings.watermarkRemark)
                    && AppSettings.watermarkPrompt) {
                CustomEntryDialog tipDialog = new CustomEntryDialog(this,
                        true, () -> launchCamera(), () -> finishIf(bInit));
                tipDialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * The azimuth and EXIF info are captured now, so a later capture that changes these fields
     * does not alter this queued write.
     */
    @SuppressLint("LongLogTag")
    private void postSaveTask(byte[] btImgBuf, Intent newIntent, String[] pszContainerName,
                              int attaImgPixel, int[] iAttaRet) {
        float dAngle1 = azimuth;
        VcOExifInfo info = exifInfo;
        getBackgroundHandler().post(() -> {
            writeImageFile(btImgBuf, info, newIntent, dAngle1,
                    pszContainerName, attaImgPixel, iAttaRet);
        });
    }

    /**
     * Returns false when there are no extras, and onCreate then finishes.
     */
    boolean initBundleData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            LogUtil.warn(this, "InitBundleData bundle == null");
            return false;
        }

        watermarkEnabled = extras.getBoolean("bWatermark");
        megaPixels = extras.getInt("iMillion");
        // Bundle.getInt gives 0 for a missing key, which leads to the system camera path. Mode 1
        // may then be switched to the in-app camera with a forced watermark.
        mode = extras.getInt("iVaue_data1");

        // Determine if the image needs to have a watermark forced
        if (JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) != 0
                && AppSettings.useOwnCamera && mode == 1) {
            mode = 2;
            forceWatermark = true;
        }

        // requestCode is set only for launches from the main activity, and it decides the button
        // labels and click handling.
        if (extras.getBoolean("bMainActivity"))
            requestCode = extras.getInt("iCode");
        return true;
    }

    /**
     * Later checks override earlier labels: continuous multi-photo shooting replaces the OK label,
     * and attaching to a sign while shooting continuously sets it back.
     */
    void updateButtons() {
        ViewUtil.setText(topBinding.titleText, StringRes.get("预览"));
        ViewUtil.setText(bottomBinding.backButton, StringRes.get("返回"));
        ViewUtil.setText(bottomBinding.retakeButton, StringRes.get("重拍"));
        if (requestCode != -1) {
            ViewUtil.setText(topBinding.rightButton, StringRes.get("完成"));
            ViewUtil.setText(bottomBinding.okButton, StringRes.get("继续"));
        } else {
            ViewUtil.setText(topBinding.rightButton, StringRes.get("确定"));
            ViewUtil.setText(bottomBinding.okButton, StringRes.get("确定"));
        }

        if (AppSettings.continuousShoot) {
            if (aldadorMapActivity.multiPhoto)
                ViewUtil.setText(bottomBinding.okButton, StringRes.get("下一个"));
        }
        if (aldadorMapActivity.attachToSign && AppSettings.continuousShoot) {
                ViewUtil.setText(bottomBinding.okButton, StringRes.get("确定"));
        }

        // In-app camera mode hides the three bottom buttons, leaving only the top bar.
        if (mode == 2) {
            ViewUtil.setVisibility(bottomBinding.backButton, View.GONE);
            ViewUtil.setVisibility(bottomBinding.retakeButton, View.GONE);
            ViewUtil.setVisibility(bottomBinding.okButton, View.GONE);
        }
    }

    /**
     * Deletes the photo sign's attachments and the sign itself, resets the shared photo state and
     * closes. Both back buttons and the system back press use it.
     */
    public void discardPhoto() {
        deleteSignSa();
        JNIOMapSrv.DelObjMapSignAndSa(aldadorMapActivity.photoSignId);
        aldadorMapActivity.photoSignId = 0;
        aldadorMapActivity.photoState = 0;
        finish();
    }


    /**
     * Deletes the main attachment and each non-zero backup id. The count comes from nIdExtBak and
     * is 0 when the array is null.
     */
    void deleteSignSa() {
        VcMapSignExtInfo info = JNIOMapSrv.GetObjMapSignExtInfo(aldadorMapActivity.photoSignId);
        if (info == null)
            return;

        if (info.idExt != 0)
            JNIOMapSrv.DelMapSa(info.idExt, true, false);
        // Example: with nIdExtBak 3 and backups [5,0,7], ids 5 and 7 are deleted and the zero
        // entry is skipped.
        int nCount = (info.pidExtBak != null && info.nIdExtBak > 0) ? info.nIdExtBak : 0;
        for (int i = 0; i < nCount; ++i) {
            if (info.pidExtBak[i] != 0)
                JNIOMapSrv.DelMapSa(info.pidExtBak[i], true, false);
        }
    }

    /**
     * Turns the captured file into the buffer to save. It resizes it, adds missing GPS and capture
     * date to the EXIF, keeps an album copy, sets the direction label, and then either hands off
     * to applyLocation or posts the save directly. Exceptions are only printed.
     */
    @SuppressLint("LongLogTag")
    public void processCapturedPhoto() {
        try {
            Intent newIntent = new Intent();
            String[] pszContainerName = new String[1];
            int[] iAttaRet = new int[1];
            // This local value shadows the field of the same name; a value of 1 means source
            // images are kept for the album.
            int saveOnCapture = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0);
            int pixelSetting = aldadorMapActivity.attaImgPixel;
            // aldadorMapActivity.attaImgPixel is a one-shot override. -1 means use the stored
            // setting, and it is reset to -1 once read.
            int attaImgPixel = pixelSetting == -1 ? JNIOMapSrv.DbCfgGetAttaImgPixel() : pixelSetting;
            aldadorMapActivity.attaImgPixel = -1;
            // On the in-app camera path, the file comes from the first returned entry, and an
            // empty list does nothing.
            if (picturePaths != null) {
                if (picturePaths.isEmpty()) {
                    return;
                }
                currentImagePath = (String) picturePaths.get(0).get("src");
            }

            // imageData keeps the unresized original for the album copy, while outBuf is resized
            // and carries the EXIF edits.
            byte[] imageData = JNIOCommon.hreadfile(StringUtil.toBytes(currentImagePath));
            byte[] outBuf = imageData;
            outBuf = resizeImage(outBuf, attaImgPixel);
            byte[] inBuf = outBuf;
            // EXIF is read from the resized buffer, so exifInfo reflects it.
            long objId = JNIOConvObj.OExifNewObj();
            JNIOConvObj.OExifLoadFromByteArray(objId, inBuf);
            exifInfo = JNIOConvObj.OExifGetExifInfo(objId);
            // Buffer to save with the edited EXIF data, null if nothing was edited
            byte[] logData = null;

            double[] latlngZoom = new double[2];
            int[] outTm = new int[1];
            // Reports whether a current position fix is available and fills the coordinate and
            // time arrays used below.
            boolean validLoc = JNIOMapLib.GetMeSta(latlngZoom, outTm);

            // Without GPS in the EXIF, a valid fix is written in. Without a fix, missing location
            // permission shows a settings prompt and returns without saving; otherwise an alert is
            // shown and the photo is saved without coordinates.
            if (!oFun.hasGpsInfo(exifInfo)) {
                AppSettings.photoHasGps = false;
                if (validLoc) { // Append location information to the image
                    VcLatLng tmpLatLng = new VcLatLng(latlngZoom[1], latlngZoom[0]);
                    JNIOCommon.GoogleLlToRealL(tmpLatLng);
                    JNIOConvObj.OExifEditGps(objId, tmpLatLng.lat, tmpLatLng.lng, outTm[0]);
                    logData = outBuf;
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        oFun.showConfirm(this, null,
                                StringRes.get("您的手机没有许可奥维互动地图使用定位权限，请到手机的设置中开启。"),
                                this::openLocationSettings, StringRes.get("现在设置"));
                        return;
                    }
                    oFun.showAlert(this, null, StringRes.get("获取不到位置信息"));
                }
            } else AppSettings.photoHasGps = true;

            // Remember the altitude of the current location
            if (validLoc && !ExifUtil.altitudeLocked) {
                // This stores the current fix's value from outTm unless the altitude is locked.
                ExifUtil.altitude = outTm[0];
            }

            // The edited EXIF is serialized and reloaded so that exifInfo includes the added GPS.
            if (logData != null) {
                logData = JNIOConvObj.OExifSaveToByteArray(objId, logData);
                JNIOConvObj.OExifLoadFromByteArray(objId, logData);
                exifInfo = JNIOConvObj.OExifGetExifInfo(objId);
            }
            // The full-size original gets the same EXIF edits only when some were made. It is
            // appended at the end of savedPhotos, where onSaveResult finds it on a retake.
            if (saveOnCapture == 1) {
                this.saveOnCapture = false;
                if (logData != null) {
                    imageData = JNIOConvObj.OExifSaveToByteArray(objId, imageData);
                    JNIOConvObj.OExifLoadFromByteArray(objId, imageData);
                }
                savedPhotos.add(imageData);
            }
            // A missing capture date is set to the server time, and logData is pointed at a buffer
            // so the edit is included when the final buffer is written.
            if (exifInfo.dwDateTime == 0) {
                JNIOConvObj.OExifEditCaptureDate(objId, JNIOmClient.GetSrvTime());
                logData = inBuf;
            }
            // The final input is the edited buffer when one exists, otherwise the resized one.
            inBuf = logData != null ? logData : outBuf;

            // A NaN compass reading is saved as 0 degrees.
            azimuth = (float) (AppContext.instance.compassAngle);
            if (Float.isNaN(azimuth))
                azimuth = 0;
            if (AppSettings.watermarkDirection) {
                // Each 45-degree sector is centred on its direction. Example: 350 gives
                // floor(372.5 / 45) = 8, and 8 % 8 = 0, which is north.
                int direction = (int) Math.floor((azimuth + 22.5) / 45) % 8;
                // Java's % keeps the sign of the dividend, so a negative heading can give a
                // negative sector. For -100°, floor(-1.72) = -2, shifted to 6, west.
                if (direction < 0)
                    direction += 8;
                String[] directions = new String[]{StringRes.get("北"), StringRes.get("东北"), StringRes.get("东"), StringRes.get("东南"),
                        StringRes.get("南"), StringRes.get("西南"), StringRes.get("西"), StringRes.get("西北")};
                // The label is the sector name followed by the heading rounded to whole degrees.
                this.direction = StringRes.format("%s %.0f°", directions[direction], azimuth);
            }

            // photoData is the buffer that is finally written, and info is read back from it.
            byte[] photoData = JNIOConvObj.OExifSaveToByteArray(objId, inBuf);
            JNIOConvObj.OExifLoadFromByteArray(objId, photoData);
            VcOExifInfo info = JNIOConvObj.OExifGetExifInfo(objId);
            exifInfo = info;
            int dwDateTime = info.dwDateTime;
            // Setting this makes any older applyLocation call return early. Clearing the address
            // and time keeps the previous shot's values off this photo.
            lastExifInfo = info;
            geocodedAddress = null;
            locationTime = 0;
            // add address and time
            if ((oFun.hasGpsInfo(info) && watermarkEnabled
                        && (AppSettings.watermarkTime || AppSettings.watermarkAddress))
                        || AppSettings.nameByAddress) {
                // When an address is needed, the task runs in the background because it blocks
                // while waiting for the geocoder. It posts the save itself, so the return prevents
                // a second write. For time alone, it runs on the UI thread and the code falls
                // through to the save below.
                Action task = () -> applyLocation(info, dwDateTime, photoData, newIntent,
                            pszContainerName, attaImgPixel, iAttaRet);
                if ((AppSettings.watermarkAddress && watermarkEnabled) || AppSettings.nameByAddress) {
                    ThreadUtil.runInBackground(task);
                    return;
                }
                ThreadUtil.runOnUiThread(task);
            }
            this.postSaveTask(photoData, newIntent, pszContainerName, attaImgPixel, iAttaRet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The authority is the package name plus ".fileprovider". FileProvider needs a provider
     * declared with that authority that covers the path.
     */
    public Uri getPhotoUri(String path) {
        File photoFile = new File(path);
        return FileProvider.getUriForFile(this, StringRes.format("%s%s", getPackageName(), ".fileprovider"), photoFile);
    }

    /**
     * Puts a retaken attachment in the slot that matches the current pager page. Page 0 becomes
     * the sign's main attachment, and higher pages replace entries in the backup list.
     */
    void updateSignAttachments(int signId, long saId) {
        int currentPos = viewPager.getCurrentItem();
        int backupSize = JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1;
        long[] backupIds = new long[backupSize];

        VcMapSignExtInfo info = JNIOMapSrv.GetObjMapSignExtInfo(signId);
        if (info != null) {
            backupIds[0] = info.idExt;

            // Slot 0 holds the main id and non-zero backups follow. Example: main 10, backups
            // [20,30], page 2 gives [10,20,new,...], and dropping slot 0 leaves [20,new,0,...].
            int backupCount = (info.pidExtBak != null && info.nIdExtBak > 0) ? info.nIdExtBak : 0;
            int idx = 1;
            for (int i = 0; i < backupCount; i++) {
                if (info.pidExtBak[i] != 0) {
                    backupIds[idx++] = info.pidExtBak[i];
                }
            }
            backupIds[0] = info.idExt;

            if (backupCount != 0) {
                if (currentPos != 0 && saId != 0) {
                    backupIds[currentPos] = saId;
                }
                backupIds = Arrays.copyOfRange(backupIds, 1, backupSize);
            }
        }
        // Page 0 with an existing sign and a non-zero id replaces the main attachment; otherwise
        // the backup list is written.
        if (currentPos == 0 && info != null && saId != 0) {
            JNIOMapSrv.SetObjMapSaInfo(signId, saId, info);
        } else {
            JNIOMapSrv.SetObjMapSaBakAttaId(signId,
                    Arrays.copyOfRange(backupIds, 0, backupIds.length));
        }
    }

    /**
     * megaPixels is a limit in millions of pixels, and 0 means no limit. Example: 4000x3000 with a
     * limit of 8 gives a ratio of sqrt(8e6 / 12e6), about 0.816, so the image becomes 3265x2449.
     * Below the limit, the input buffer is returned unchanged.
     */
    public byte[] resizeImage(byte[] imageData, int megaPixels) {
        long imgHandle = JNIOConvObj.HImageNewObj();
        JNIOConvObj.HImageDecodeExtByteArray(imgHandle, imageData, 0, true);

        VcSize imgSize = JNIOConvObj.HImageGetImageSize(imgHandle);
        int targetPixels = megaPixels * 100 * 10000;
        int currentPixels = imgSize.cx * imgSize.cy;

        if (currentPixels > targetPixels && megaPixels != 0) {
            double ratio = Math.sqrt(targetPixels * 1.0) / Math.sqrt(currentPixels * 1.0);
            imgSize.cx = (int) (imgSize.cx * ratio);
            imgSize.cy = (int) (imgSize.cy * ratio);
            JNIOConvObj.HImageResampleH(imgHandle, imgSize.cx, imgSize.cy);
            imageData = JNIOConvObj.HImageEncodeToByteArray(imgHandle, 0x3);
        }
        return imageData;
    }

    /**
     * Results handled by ViewUtil stop here. An in-app camera result lists and attaches each
     * returned file. A system camera result with RESULT_OK is processed. A cancel closes the
     * screen if no photo is listed and otherwise turns the buttons back on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ViewUtil.dispatchActivityResult(this, requestCode, resultCode, data) >= 0)
            return;

        Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
        if (bundle != null && (picturePaths = (ArrayList<HashMap<String, Object>>) bundle.get("picture_path_key")) != null) {
            AppSettings.photoTime = System.currentTimeMillis();
            boolean fromFav = JNIOMapSrv.IsObjItemFromCompFavoriteTree(aldadorMapActivity.attachToSign ? aldadorMapActivity.attachSignId : aldadorMapActivity.photoSignId, true);
            // When the target sign is from the favourite tree, each attachment waits 100 ms on the
            // UI thread.
            for (int i = 0; i < picturePaths.size(); i++) {
                if (fromFav)
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        oFun.showToast(this, StringRes.get("未知错误"));
                    }
                String path = (String) picturePaths.get(i).get("src");
                photoPathList.add(path);
                currentImagePath = path;
                attachPhotoSign();
            }

            pagerAdapter = new PhotoPagerAdapter(this, photoPathList);
            viewPager.setAdapter(pagerAdapter);
            ViewUtil.setText(topBinding.titleText, StringRes.format("%s%d/%d", StringRes.get("预览"), 1, pagerAdapter.getCount()));
        } else if (resultCode == RESULT_OK) {
            processCapturedPhoto();
        } else if (photoPathList.isEmpty()) {
            // A cancel before any photo was taken leaves nothing to preview.
            finish();
        } else {
            setButtonsEnabled(true);
        }
    }

    /**
     * The system back press discards the photo sign, the same as the back buttons.
     */
    @Override
    public void onBackPressed() {
        discardPhoto();
    }

    /**
     * Both back buttons discard and close. With a request code, the bottom buttons retake or
     * continue and the top-right button completes. Without one, OK or top-right returns the image
     * path and retake shoots again.
     */
    @Override
    public void onClick(View v) {
        replacingPhoto = false;
        if (v == topBinding.backButton || v == bottomBinding.backButton) {
            discardPhoto();
            return;
        }

        if (requestCode != -1) {
            if (v == bottomBinding.retakeButton) {
                AppSettings.photoTime = 1;
                replacingPhoto = true;
                // A retake while shooting continuously drops the kept album buffers.
                if (JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0 && AppSettings.continuousShoot)
                    savedPhotos.clear();
                if (!showWatermarkVipDialog(false))
                    launchCamera();
            } else if (v == bottomBinding.okButton) {
                // When attaching to a sign during continuous shooting, OK returns the path. Plain
                // continuous shooting saves the first album buffer, resets the state so the next
                // shot creates a new sign, and shoots again. Otherwise it moves to the next photo
                // group and name before shooting.
                if (aldadorMapActivity.attachToSign && AppSettings.continuousShoot) {
                    extras.putString("sImagePath", currentImagePath);
                    ViewUtil.finishWithExtras(this, extras);
                } else if (AppSettings.continuousShoot) {
                    if (JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0) {
                        oFun.saveImageToAlbum(this, savedPhotos.get(0), oFun.newAlbumImageName());
                    }
                    AppContext.instance.refreshMap();
                    aldadorMapActivity.attachToSign = false;
                    aldadorMapActivity.photoState = 0;
                    savedPhotos.clear();
                    AppSettings.photoTime = 1;
                    aldadorMapActivity.photoSignId = 0;
                    if (!showWatermarkVipDialog(false))
                        launchCamera();
                } else {
                    AppSettings.photoGroup = AppSettings.nextPhotoGroup;
                    AppSettings.photoTime = 1;
                    AppSettings.lastPhotoName = oFun.newPhotoName();
                    if (!showWatermarkVipDialog(false))
                        launchCamera();
                }
            } else if (v == topBinding.rightButton) {
                // Completing locates the new sign unless the photos were attached to an existing
                // sign, then saves every kept buffer to the album and returns the path.
                if(!aldadorMapActivity.attachToSign)
                {
                    oFun.locateObject(AppContext.instance, aldadorMapActivity.photoSignId, 7);
                    oFun.refreshObjTree();
                }
                aldadorMapActivity.attachToSign = false;
                aldadorMapActivity.photoState = 0;
                extras.putString("sImagePath", currentImagePath);
                for(int i = 0; i < savedPhotos.size(); i++) {
                    oFun.saveImageToAlbum(this, savedPhotos.get(i), oFun.newAlbumImageName());
                }
                savedPhotos = new ArrayList<>();
                ViewUtil.completeWithExtras(this, extras);
                AppContext.instance.refreshMap();
            }
            return;
        }

        // Without a request code, confirming saves every kept album buffer, returns the current
        // image path, and clears the address.
        if (v == topBinding.rightButton || v == bottomBinding.okButton) {
            for(int i = 0; i < savedPhotos.size(); i++) {
                oFun.saveImageToAlbum(this, savedPhotos.get(i), oFun.newAlbumImageName());
            }
            savedPhotos = new ArrayList<>();
            extras.putString("sImagePath", currentImagePath);
            ViewUtil.finishWithExtras(this, extras);
            geocodedAddress = null;
        } else if (v == bottomBinding.retakeButton) {
            // A retake resets the EXIF state and a new photo name. Kept buffers are dropped unless
            // multi-photo mode is on.
            replacingPhoto = true;
            geocodedAddress = null;
            ExifUtil.reset(false, true);
            AppSettings.photoTime = 1;
            AppSettings.lastPhotoName = oFun.newPhotoName();

            if (!aldadorMapActivity.multiPhoto)
                savedPhotos.clear();
            if (!showWatermarkVipDialog(false))
                launchCamera();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * initBundleData must run before updateButtons because it sets mode and requestCode. The
     * bindings must exist before the labels are set. The camera starts at once unless the
     * watermark prompt is shown, whose confirm action starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initBundleData()) {
            finish();
            return;
        }

        setContentView(R.layout.photo_show);
        ExifUtil.reset(false, true);
        topBinding = new TitleBar(this);
        bottomBinding = new ToolBarViews(this);
        viewPager = findViewById(R.id.viewPager);

        updateButtons();

        // The adapter starts empty; photos are added as captures are saved.
        pagerAdapter = new PhotoPagerAdapter(PhotoShowActivity.this, photoPathList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 当前位置
                ViewUtil.setText(topBinding.titleText, StringRes.format("%s%d/%d", StringRes.get("预览"), position + 1, pagerAdapter.getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        topBinding.setClickListener(this, true);
        bottomBinding.setClickListener(this);
        ViewUtil.setVisibility(bottomBinding.leftExtraButton, View.INVISIBLE);
        ViewUtil.setVisibility(bottomBinding.rightExtraButton, View.INVISIBLE);

        if (showWatermarkVipDialog(true))
            return;
        launchCamera();
    }

    /**
     * quitSafely lets messages that are already due finish on the background thread but drops
     * later ones. The static photo and sign state is reset so the next launch starts fresh.
     */
    @Override
    protected void onDestroy() {
        // Cleanup state
        if (backgroundHandler != null)
            backgroundHandler.getLooper().quitSafely();
        savedPhotos = new ArrayList<>();
        AppSettings.photoGroup = 0;
        AppSettings.nextPhotoGroup = 0;
        aldadorMapActivity.photoSignId = 0;
        geocodedAddress = null;
        aldadorMapActivity.attachToSign = false;
        aldadorMapActivity.multiPhoto = false;
        super.onDestroy();
    }
}
