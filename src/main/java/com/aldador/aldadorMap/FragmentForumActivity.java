/*
 * Two-pane forum screen: a FragmenForumLeftLayout on the left shows the board tree and a
 * BbsDetailFragment on the right shows the chosen board. onCreate publishes the left fragment's
 * list in the static leftListView, takes over its item clicks and adds a detail fragment with no
 * arguments. Each leaf tap then replaces the right pane with a detail fragment for that board. The
 * left fragment reaches back through leftListView to click row 0 on its own. Activity results for
 * group sharing and the camera and storage permission replies are also handled here.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.StringRes;

public class FragmentForumActivity extends BaseActivity2 implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	@SuppressLint("StaticFieldLeak")
	public static ListView leftListView;
	FragmenForumLeftLayout leftFragment;
	BbsDetailFragment detailFragment;
	FragmentManager fragmentManager;
    FragmentTransaction transaction;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// A non-negative return means ViewUtil handled the result and nothing else runs.
		if(ViewUtil.handleActivityResult(this, requestCode,resultCode, data)>=0)return;		
		if(requestCode==21001&&resultCode==RESULT_OK){
			ViewUtil.handleRequestOk(this);
			return;		
		}
		Bundle oBundle = ViewUtil.getResultBundle(
				resultCode, data);
		if (null == oBundle)
			return;
		// For 10002, sharing runs only when the result has oBundleData, a nonzero idGroupSel and a
		// nonzero lLongData; iIntData is passed on as the owner.
		if(requestCode==10002){
			Bundle oBundleData = oBundle.getBundle("oBundleData");
			int idGroupSel = oBundle.getInt("idGroupSel");
			if(oBundleData!=null&&idGroupSel!=0){
				long lUserData = oBundleData.getLong("lLongData");
				int idOwner=oBundleData.getInt("iIntData");
				if(lUserData==0)return;
				ForumPoster.shareToGroup( 
						FragmentForumActivity.this, lUserData,idOwner,idGroupSel, null);
			}
		}
		
		
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppContext.checkInit(this))return;
		setContentView(R.layout.fragment_forum);
		fragmentManager=getFragmentManager();
		leftFragment=(FragmenForumLeftLayout)fragmentManager.findFragmentById(R.id.fragment_left);
		// Relies on the left fragment being declared in this layout, so its view exists once
		// setContentView returns.
		leftListView=(ListView)leftFragment.getView().findViewById(R.id.listView_l);
		// Replaces the listener the fragment set on its own list, so taps on the tree come to this
		// activity.
		leftListView.setOnItemClickListener(this);
		
        fragmentManager = getFragmentManager();
        transaction= fragmentManager.beginTransaction();
        detailFragment=new BbsDetailFragment();
        // Starts with a detail fragment built without arguments; onItemClick swaps it out on the
        // first leaf tap.
        transaction.add(R.id.fragment_right, detailFragment);
        transaction.commit();

	}


    @Override
	protected void onDestroy() {

		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent!=leftListView)return;

		// Indexes the fragment's trees by position, which lines up because the fragment's adapter
		// is built over that list.
		ListItem item=leftFragment.trees.get(position);
		if(item.hasChildren()){
			ListItem.toggle(leftFragment.trees, position,0x3);
			leftFragment.adapter.notifyDataSetChanged();
			return;
		}
		
	
		// With bbsTree gone from the launching intent, the fragment's command-102 check finds it
		// missing, so later tree reloads click row 0 again.
		getIntent().removeExtra("bbsTree");
		BbsTree tree=(BbsTree)item.data;
		if(tree.id>0){
			fragmentManager = getFragmentManager();
            transaction = fragmentManager.beginTransaction();
            detailFragment=BbsDetailFragment.newInstance(ViewUtil.newBundle("bbsTree", tree));
            // This uses replace, so each selection swaps the detail fragment in fragment_right.
            transaction.replace(R.id.fragment_right, detailFragment);
            transaction.commit();
		
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);	
		// Nothing below runs unless oFun.onPermissionsResult returns true.
		if(!oFun.onPermissionsResult(requestCode,permissions,grantResults))return;
		if(AppContext.MapSettings.permissionDialog!=null)AppContext.MapSettings.permissionDialog.dismiss();
		if(requestCode==23001){
    		// On a camera grant, pickState is reset to 0 before the camera opens, and the returned
    		// value is kept in cameraResult.
    		if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
				AppSettings.pickState = 0;
    			AppSettings.cameraResult = oFun.openCamera(
    					FragmentForumActivity.this, 0, false, 3, false,false);
    		}else{
	            oFun.showPermissionTip(FragmentForumActivity.this,StringRes.format(StringRes.translate("需要[%1]权限"),StringRes.translate("相机")),
	            		StringRes.translate("用于提供扫一扫、识别相册二维码、添加拍照附件、发送图像消息等服务"));
	            return;
    		}
    	}else if(requestCode==23003){
    		if (grantResults[0]!=PackageManager.PERMISSION_GRANTED){
    			// Runs only when storage was refused and the system reports no rationale should be
    			// shown; storageTipFlag chooses between showing the tip and calling
    			// onStorageDenied(true).
    			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if(AppSettings.storageTipFlag)
                        oFun.showPermissionTip(FragmentForumActivity.this,StringRes.format(StringRes.translate("需要[%1]权限"),StringRes.translate("手机存储")),
                            StringRes.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
                    else AppSettings.onStorageDenied(true);

	              return;
    			}
    		}
    	}
		
	}
	@Override
	public void onClick(View v) {
		
	}
}
