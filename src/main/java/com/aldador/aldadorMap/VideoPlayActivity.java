/*
 * Plays a local video file named by the "strPath" extra, using an ExoPlayer shown in a PlayerView.
 * onCreate reads the extra, then builds and prepares the player so it starts at once. Unless
 * AppConfig.immersive is set, it also hides the system bars and makes the window full screen.
 * Touches on the player view switch the window's full-screen flag and the root background through
 * setFullscreen. onDestroy releases the player.
 */
package com.aldador.aldadorMap;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.io.File;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	public String videoPath;
	LinearLayout rootLayout;
	PlayerView playerView;
	ExoPlayer exoPlayer;
	
	boolean initBundleData(){
		Bundle bundle=this.getIntent().getExtras();
		if(bundle == null){
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		videoPath = bundle.getString("strPath");
		return true;
	}
	
	/**
	 * bFull false sets FLAG_FULLSCREEN and a black background; true clears the flag and sets a
	 * white one. The mask limits the change to that one flag.
	 */
	void setFullscreen(boolean bFull)
	{
		int flags;
		
		flags=!bFull ?WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;

		getWindow().setFlags(flags,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootLayout.setBackgroundColor(bFull?Color.WHITE:Color.BLACK);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!initBundleData()){
			finish();
			return;
		}
		setContentView(LayoutRes.VIDEO_PLAY_LAYOUT);


		// new File throws NullPointerException if the extra was missing and videoPath is null.
		Uri videoUri = Uri.fromFile(new File(videoPath));
		playerView = findViewById(ResourceIds.PLAYER_VIEW);
		rootLayout=(LinearLayout)findViewById(ResourceIds.CONTROLS_LAYOUT);
		exoPlayer = new ExoPlayer.Builder(this).build();
		playerView.setPlayer(exoPlayer);
		MediaItem mediaItem = MediaItem.fromUri(videoUri);
		// Starts at position 0; because playWhenReady is set, playback begins as soon as prepare
		// completes.
		exoPlayer.setMediaItem(mediaItem, 0L);
		
		playerView.setOnTouchListener(this);
		exoPlayer.setPlayWhenReady(true);
		
		playerView.hideController();
		
	
		exoPlayer.prepare();
		
		
		setFullscreen(false);
		if (!AppConfig.immersive)
		{
			Window window=getWindow();
			// Only on API 35 and later does the insets controller hide the status and navigation
			// bars; a swipe shows them for a while.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.VANILLA_ICE_CREAM)
			{
				window.setDecorFitsSystemWindows(false);
				WindowInsetsController controller=window.getInsetsController();
				if (controller!=null)
				{
					controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
					// 设置系统栏的行为
					controller.setSystemBarsBehavior(
						WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);//临时性显示任务栏和状态栏
				}
			}
			
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
			
			window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			
		}

		
	}	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// The player and rootLayout are null if onCreate finished early for missing extras.
		if (exoPlayer!=null)
		exoPlayer.release();
		if (rootLayout!=null)
		setFullscreen(false);
	}
	@Override
	public void onClick(View v) {

	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == playerView){	
			// bFull is false only when the controller hides on touch and is fully visible, which
			// sets full screen with black. Returning false lets PlayerView still handle the touch
			// itself.
			boolean bFull=!playerView.getControllerHideOnTouch() || !playerView.isControllerFullyVisible();
			
			setFullscreen(bFull);
			
		}
		return false;
		
	}
}
