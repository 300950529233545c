/*
 * Records a short voice clip and plays it back, or only plays an existing file passed in the
 * launch extras. recordState drives the screen: 0 ready, 1 recording, 2 stopped, 3 playing. The
 * record button, remapped hardware keys and the player callbacks move between these states, and
 * setState redraws the views for each one. Recording uses the AudioRecorder library object that
 * onCreate always creates; the MediaRecorder (3GP/AMR) and AudioRecord (raw PCM on a worker
 * thread, then wrapped as WAV) paths run only when that object is null. Results from the worker
 * thread and from the recorder reach the UI thread as handler messages. A 500 ms CountdownTimer
 * refreshes the time and volume display.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.AudioRecorder;
import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.StringRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordAudioActivity extends BaseActivity2 implements View.OnClickListener,
		CountdownTimer.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	TextView titleView;
	Button titleLeftButton;
	Button titleRightButton;
	ImageView volumeLeftView;
	TextView recordInfoView;
	ImageView volumeRightView;
	ImageView recordAudioView;
	Button cancelButton;
	Button useButton;
	/**
	 * When the extras name a file, the screen only plays it: setState raises states 0 and 1 to 2
	 * and keeps the cancel and use buttons hidden.
	 */
	String playFile = null;
	/**
	 * Read only in onDestroy, which deletes playFile when this is true; it defaults to true.
	 */
	boolean autoDeletePlayFile = true;
	int markPreviewObjId = 0;
	/**
	 * When true, onCreate starts recording at once through onRecordButtonClick.
	 */
	boolean bluetoothMode = false;
	/**
	 * When true, the use button also calls oFun.updateMapActivity after opening the preview.
	 */
	boolean showTip = false;

	// Key remap
	final IntCallback keyListener = (int keyAction) -> onKeyTrigger(keyAction);

	private void onKeyTrigger(int keyAction) {
		onRecordButtonClick();
	}

	void setButtonTexts() {
		ViewUtil.setText(titleView, StringRes.getString("录音"));
		ViewUtil.setText(titleRightButton, StringRes.getString("确定"));
		ViewUtil.setText(cancelButton, StringRes.getString("取消"));
		ViewUtil.setText(useButton, StringRes.getString("使用"));
	}

	Handler uiHandler = null;
	/**
	 * 0 ready, 1 recording, 2 stopped with a clip, 3 playing; change it only through setState so
	 * the views stay in step.
	 */
	int recordState = 0;
	/**
	 * Set from the bytes written, the wall clock, the recorder callback, or the duration of
	 * playFile. It is shown in state 2 and passed to the preview as iSec.
	 */
	long recordSeconds = 0;
	final CountdownTimer timer = new CountdownTimer();
	/**
	 * Holds headerless PCM only while recording; it is deleted after the WAV copy, on cancel and
	 * in onDestroy.
	 */
	String rawFilePath = oFun.getTempFilePath("recordFile.raw");
	/**
	 * Every back end writes here, including MediaRecorder, which writes 3GP/AMR. It is also the
	 * playback source when there is no playFile.
	 */
	String wavFilePath = oFun.getTempFilePath("recordFile.wav");

	/** From {@link AudioRecord#getMinBufferSize(int, int, int)} */
	int bufferSize = 0;
	AudioRecord audioRecord = null;
	/**
	 * stopRecording clears this to end the read loop in writeRawFile on the worker thread.
	 */
	boolean isRecording = false;
	long startTime = 0;
	long bytesWritten = 0;
	long sampleRate = 16000;
	boolean useMediaRecorder = false;
	MediaRecorder mediaRecorder = null;
	MediaPlayer mediaPlayer = null;
	/**
	 * The worker thread adds squared samples here and the timer tick reads and resets them, so the
	 * synchronized methods guard every access.
	 */
	int amplitudeSum = 0;
	int amplitudeCount = 0;
	AudioRecorder recorder = null;

	/**
	 * Writes a WAV header sized to the raw data, then copies the raw bytes after it in bufferSize
	 * chunks and deletes the raw file. It returns false on any exception. It reuses the bufferSize
	 * set at the last recording start.
	 */
	boolean copyRawToWav(String raw_filename, String wav_filename) {
		FileInputStream in;
		FileOutputStream out;
		long totalAudioLen;
		long byteRate = sampleRate;
		byte concatData[];

		try {
			in = new FileInputStream(new File(raw_filename));
			File wavFile = new File(wav_filename);
			if (wavFile.exists())
				wavFile.delete();
			out = new FileOutputStream(wavFile);
			concatData = new byte[bufferSize];

			// The data length in the header is the raw file size. For example, 3 s of 8000 Hz
			// 16-bit mono is 48000 bytes, and at 16000 bytes per second that is the sampleRate
			// value passed as byteRate.
			totalAudioLen = in.getChannel().size();
			byte[] header = AudioRecorder.wavHeader(totalAudioLen, 8000L, 1,
					byteRate, 16);
			out.write(header, 0, header.length);

			int read;
			while ((read = in.read(concatData)) != -1) {
				out.write(concatData, 0, read);
			}

			in.close();
			out.close();
			File rawFile = new File(raw_filename);
			if (rawFile.exists())
				rawFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Also cancels the shared timer. With no player it only does that, so it can be called in any
	 * state.
	 */
	void stopPlayback() {
		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Plays playFile if one was given, otherwise the recorded file; prepare() is synchronous. On
	 * IOException it shows an error, frees the player and leaves the state as it was.
	 */
	void startPlayback() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			String path = wavFilePath;
			if (playFile != null)
				path = playFile;
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (IOException e) {
			String szName = StringRes.getString("播放声音");
			String szError = StringRes.formatString(StringRes.getString("未知错误[%1]"), szName);
			oFun.showError(this, szError);
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		}
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);

		mediaPlayer.start();
		timer.start(500, 500);
		setState(3);
	}

	/**
	 * Each tap advances the cycle: 0 starts recording with a permission check, 1 stops, 2 plays, 3
	 * stops playback.
	 */
	void onRecordButtonClick() {
		if (0==recordState) {
			startRecording2(true);
		} else if (1 == recordState) {
			// stop
			if (mediaRecorder != null) {
				stopRecording();
				setState(2);
			} else {
				stopRecording();
			}
		} else if (2 == recordState) {
			// play
			startPlayback();
		} else if (3 == recordState) {
			// stop playing
			stopPlayback();
			setState(2);
		}
	}

	/**
	 * Each back end is stopped only if present, so cancel, use and onDestroy can call this in any
	 * state.
	 */
	void stopRecording() {
		timer.cancel();
		if (recorder != null) {
			recorder.stop();
		}
		if (mediaRecorder != null) {
			// MediaRecorder gives no duration, so it is taken from the wall clock before stopping,
			// rounded down to whole seconds.
			recordSeconds = (System.currentTimeMillis() - startTime) / 1000;

			mediaRecorder.stop();
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (audioRecord != null) {
			// Clearing the flag lets the worker leave writeRawFile and go on to the WAV conversion
			// and status message.
			isRecording = false;

			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * With check_perm and no RECORD_AUDIO grant, it shows a tip dialog and requests the permission
	 * with code 23002, then returns. onRequestPermissionsResult calls back here when the
	 * permission is granted.
	 */
	void startRecording2(boolean check_perm) {
		if (check_perm && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
					&& ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
				AppSettings.setAskAgain(false);
			}
			if (AppContext.MapSettings != null) {
				AppContext.MapSettings.permissionTipDialog = oFun.showConfirmDialog(this, StringRes.getString("录音权限使用说明"),StringRes.getString("用于提供添加录音附件、添加录音地图动画、发送语音消息服务"));
			}
			// 23002: request code of the record audio permission
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 23002);
			return;
		}
		// Does nothing if the recorder is already running or fails to start; otherwise it does the
		// same start steps as the other paths.
		if (recorder != null) {
			if (recorder.isRunning())
				return ;
			if (!recorder.start())
				return ;
			startTime = System.currentTimeMillis();
			setState(1);
			timer.start(500, 500);
			return ;
		}
		
		if (useMediaRecorder) {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			mediaRecorder.setOutputFile(wavFilePath);
			try {
				mediaRecorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				mediaRecorder = null;
				return ;
			}
			mediaRecorder.start();
			startTime = System.currentTimeMillis();
			setState(1);
			timer.start(500, 500);
		} else {
			if (audioRecord != null) {
				return ;
			}
			// A result of zero or less is an error value rather than a size, so recording is
			// refused with a message.
			bufferSize = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize <= 0) {
				String szName = "getMinBufferSize";
				String szError = StringRes.formatString(StringRes.getString("未知错误[%1]"), szName);
				oFun.showError(this, szError);
				return ;
			}

			// The internal buffer is ten times the minimum, so samples are held while the worker
			// thread is busy writing to the file.
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize * 10);
			audioRecord.startRecording();
			startTime = System.currentTimeMillis();
			isRecording = true;
			setState(1);
			timer.start(500, 500);
			// Clears the meter so it does not include samples from an earlier take.
			resetAmplitude();

			// The thread blocks in writeRawFile until isRecording is cleared, then converts the
			// file and posts the result.
			Thread recordThread = new Thread() {
				@Override
				public void run() {
					finishRecording();
				}
			};
			recordThread.setPriority(Thread.MAX_PRIORITY);
			recordThread.start();
		}
	}

	/**
	 * Chooses the readout by which back end object is non-null. Because recorder is never cleared,
	 * its branch runs even during playback, and the mediaPlayer branch comes last so its text
	 * wins.
	 */
	void updateProgress() {
		long t;
		if (mediaRecorder != null) {
			t = System.currentTimeMillis() - startTime;
			t /= 1000;
			ViewUtil.setText(
					recordInfoView,
					StringRes.formatArgs("%d:%02d", t / 60,
							t % 60));

			// Scales getMaxAmplitude (0..32767) to icon levels 0..8; for example, 16384*8/32767 is
			// 4.
			setVolumeIcon(mediaRecorder.getMaxAmplitude() * 8 / 32767);
		}
		if (audioRecord != null) {
			t = recordSeconds;
			ViewUtil.setText(
					recordInfoView,
					StringRes.formatArgs("%d:%02d", t / 60,
							t % 60));

			// Both arguments negative puts calcVolumeLevel in read mode, which returns the level
			// and resets the sums.
			setVolumeIcon(calcVolumeLevel(-1, -1));
		}
		if (recorder != null) {
			t = (long) recorder.getSeconds();
			ViewUtil.setText(
					recordInfoView,
					StringRes.formatArgs("%02d:%02d", t / 60,
							t % 60));
			
			setVolumeIcon(recorder.getLevel(null,8));
		}
		if (mediaPlayer != null) {
			// Milliseconds become whole seconds; for example, a position of 65000 ms shows as
			// 1:05.
			t = (long) (mediaPlayer.getCurrentPosition() / 1000);
			long t2 = (long) (mediaPlayer.getDuration() / 1000);

			ViewUtil.setText(recordInfoView, StringRes.formatArgs(
					"%d:%02d/%d:%02d", t / 60, t % 60,
					t2 / 60, t2 % 60));
		}
	}

	/**
	 * Levels 0 to 8 pick a meter image; anything else, including the -1 from setState, gives the
	 * empty image.
	 */
	int getVolumeIconRes(int level) {
		int res = 0;
		int resIds[] = { R.drawable.record_volume_r0, R.drawable.record_volume_r1,
				R.drawable.record_volume_r2, R.drawable.record_volume_r3,
				R.drawable.record_volume_r4, R.drawable.record_volume_r5,
				R.drawable.record_volume_r6, R.drawable.record_volume_r7,
				R.drawable.record_volume_r8 };

		if (level < 0 || level >= resIds.length) {
			res = R.drawable.record_volume_r_none;
		} else {
			res = resIds[level];
		}

		return res;
	}

	@SuppressLint("HandlerLeak")
	void initHandler() {
		// Created on the UI thread in onCreate. A message with what 1 carries the new state in
		// arg1 and an optional String that is shown after the state change.
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (1 == msg.what) {
					int state = msg.arg1;
					setState(state);

					if (msg.obj instanceof String) {
						oFun.showMessage(RecordAudioActivity.this, null, (String) msg.obj);
					}
				}
			}

		};
	}

	/**
	 * Runs on the worker thread and reports only through sendStatus. A failed write or conversion
	 * deletes the files and returns to 0. A take under one second returns to 0 with a message.
	 * Otherwise the raw file is deleted and the state goes to 2.
	 */
	void finishRecording() {
		if (!writeRawFile(rawFilePath)) {
			BitmapUtil.deleteFile(rawFilePath);
			sendStatus(0, StringRes.getString("录制语音失败"));
			return ;
		}
		if (!copyRawToWav(rawFilePath, wavFilePath)) {
			BitmapUtil.deleteFile(rawFilePath);
			BitmapUtil.deleteFile(wavFilePath);
			sendStatus(0, StringRes.getString("保存文件失败"));
			return ;
		}
		if (recordSeconds < 1) {
			String szValue = StringRes.formatLong("录音时间不能少于%1秒", 1);
			String szFmt = StringRes.formatString(szValue, 1);
			sendStatus(0, szFmt);
			return ;
		}
		BitmapUtil.deleteFile(rawFilePath);
		sendStatus(2, null);
	}

	/**
	 * Once the handler is null, sendStatus drops messages, so a late result from the worker does
	 * not reach a destroyed screen.
	 */
	void releaseHandler() {
		if (uiHandler == null)
			return;

		uiHandler = null;
	}

	synchronized void resetAmplitude() {
		amplitudeSum = 0;
		amplitudeCount = 0;
	}

	/**
	 * A new message is obtained first; if the handler is already released it is dropped unsent.
	 */
	void sendStatus(int state, String str) {
		Message msg = Message.obtain();

		msg.what = 1;
		msg.arg1 = state;
		msg.obj = str;

		if (uiHandler == null)
			return;
		uiHandler.sendMessage(msg);
	}

	/**
	 * The volume images are visible only while recording. Cancel and use show in states 2 and 3
	 * only when there is no playFile.
	 */
	void setState(int state) {
		if (playFile != null && state < 2)
			state = 2;
		recordState = state;
		ViewUtil.setVisibility(volumeLeftView, state == 1 ? View.VISIBLE : View.INVISIBLE);
		ViewUtil.setVisibility(volumeRightView, state == 1 ? View.VISIBLE : View.INVISIBLE);
		// Level 0 draws the lowest meter image, and -1 draws the empty one.
		setVolumeIcon(state == 1 || AppContext.isSupported(11) ? 0 : -1);

		int buttonVisibility = (playFile == null && state > 1) ? View.VISIBLE : View.INVISIBLE;
		ViewUtil.setVisibility(cancelButton, buttonVisibility);
		ViewUtil.setVisibility(useButton, buttonVisibility);

		int res = R.drawable.record_record;
		if (0==state) {
			// ready
			ViewUtil.setText(recordInfoView, StringRes.getString("点击录音"));
		} else if (1 == state) {
			// record
			AppSettings.recordPath = oFun.getRecordPath(this);
			// The screen is kept on while recording, and is released in state 2 and in onDestroy.
			oFun.setScreenOn(this, true);
			res = R.drawable.record_stop;
		} else if (2 == state) {
			// stopped
			res = R.drawable.record_play;
			ViewUtil.setText(recordInfoView, StringRes.formatArgs("%d:%02d",
					recordSeconds / 60, recordSeconds % 60));
			oFun.setScreenOn(this, false);
		} else if (3 == state) {
			// play
			res = R.drawable.record_stop;
		}

		recordAudioView.setBackgroundResource(res);
	}

	void setVolumeIcon(int level) {
		int res = getVolumeIconRes(level);
		volumeLeftView.setBackgroundResource(res);
		volumeRightView.setBackgroundResource(res);
	}

	/**
	 * Works in two modes. Any non-negative argument adds to the sums and returns 0. Two negative
	 * arguments return the RMS mapped to 0..8 and reset the sums. For example, sum 4000000 over
	 * 1000 samples gives RMS 63, clamped to 50..80, then (63-50)*8/30 = 3. With a zero count it
	 * returns 0.
	 */
	public synchronized int calcVolumeLevel(int amplitude, int sampleCount) {
		// calculate the rms volume level
		if (amplitude >= 0 || sampleCount >= 0) {
			amplitudeSum += amplitude;
			amplitudeCount += sampleCount;
			return 0;
		}
		if (0 == amplitudeCount) {
			amplitudeSum = 0;
			return 0;
		}

		int volume = (int) Math.sqrt(((double) amplitudeSum / (double) amplitudeCount));
		if (volume < 50)
			volume = 50;
		if (volume > 80)
			volume = 80;
		volume -= 50;
		volume = volume * 8 / 30;
		amplitudeSum = 0;
		amplitudeCount = 0;
		return volume;
	}

	/**
	 * Runs on the worker thread, reading bufferSize chunks until isRecording is false. Each
	 * positive read feeds the meter and extends the file. An exception while handling one chunk is
	 * swallowed, and the loop goes on.
	 */
	boolean writeRawFile(String filename) {
		byte data[] = new byte[bufferSize];

		FileOutputStream fos;
		try {
			File file = new File(filename);
			if (file.exists())
				file.delete();
			fos = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		bytesWritten = 0;

		while (isRecording) {

			int read = audioRecord.read(data, 0, bufferSize);
			if (read > 0) {
				int plus = 0;
				int volume = 0;
				int amplitude = 0;
				try {
					for (int i = 0; i < read; ++i) {
						amplitude = Math.abs(data[i]);
						plus += (amplitude * amplitude);
					}

					// calculate the rms volume level
					volume = (int) Math.sqrt(((double) plus / (double) read));
					if (volume < 50)
						volume = 50;
					if (volume > 80)
						volume = 80;
					volume -= 50;
					volume = volume * 8 / 30;
					// Passes this chunk's sum of squares to the shared meter, which the timer
					// reads on the UI thread.
					calcVolumeLevel(plus, read);
					fos.write(data, 0, bufferSize);
					bytesWritten += bufferSize;
					// Integer division rounds down: 48000 bytes gives 3 s, but 15000 bytes gives
					// 0, which finishRecording rejects.
					recordSeconds = bytesWritten / sampleRate;
				} catch (Exception e) {
				}

			}
		}
		try {
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void onTick(CountdownTimer timer) {
		updateProgress();
	}

	/**
	 * Cancel stops everything, deletes both temp files and returns to ready. Use stops everything
	 * and opens the preview with the file path, the mark id and the seconds.
	 */
	@Override
	public void onClick(View v) {
		if (v == titleLeftButton) {
			finish();
		} else if (v == cancelButton) {
			stopRecording();
			stopPlayback();
			BitmapUtil.deleteFile(rawFilePath);
			BitmapUtil.deleteFile(wavFilePath);
			setState(0);
		} else if (v == useButton) {
			stopRecording();
			stopPlayback();

			Bundle bundle = new Bundle();
			bundle.putString("strPath", wavFilePath);
			bundle.putInt("strMarkPreviewObjId", markPreviewObjId);
			bundle.putInt("iSec", (int) recordSeconds);
			ViewUtil.openPreview(this, bundle);
			if (showTip)
				oFun.updateMapActivity(AppContext.MapSettings, true);
		} else if (v == recordAudioView) {
			onRecordButtonClick();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The identity check ignores callbacks from a player that has already been replaced.
		if (mp == mediaPlayer) {
			stopPlayback();
			setState(2);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == mediaPlayer) {
			stopPlayback();
			setState(2);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The handler is released before stopping, so the worker's final status message is
		// dropped. The recorded WAV is kept, and only the raw file and, if allowed, playFile are
		// deleted.
		releaseHandler();
		stopRecording();
		stopPlayback();
		BitmapUtil.deleteFile(rawFilePath);
		if (autoDeletePlayFile && playFile != null)
			BitmapUtil.deleteFile(playFile);
		
		aldadorMapActivity.autoUseRecordFlag = 0;
		oFun.setScreenOn(this, false);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras are read first because playFile decides the title, the duration probe and the
		// first state.
		readIntentExtras();
		setContentView(R.layout.record_audio);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftButton = (Button) findViewById(R.id.btn_titleLeft);
		titleRightButton = (Button) findViewById(R.id.btn_titleRight);
		volumeLeftView = (ImageView) findViewById(R.id.imageView_volumeL);
		recordInfoView = (TextView) findViewById(R.id.textView_recordInfo);
		volumeRightView = (ImageView) findViewById(R.id.imageView_volumeR);
		recordAudioView = (ImageView) findViewById(R.id.imageView_recordAudio);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		useButton = (Button) findViewById(R.id.btn_use);

		setButtonTexts();
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		useButton.setOnClickListener(this);
		BitmapUtil.rotateView(volumeLeftView, 180);
		recordAudioView.setOnTouchListener(BitmapUtil.getTouchListener());
		recordAudioView.setOnClickListener(this);
		initHandler();
		timer.setCallback(this);
		// The recorder writes to wavFilePath and reports its outcome through recorderListener.
		recorder = new AudioRecorder(wavFilePath);
		recorder.setListener(recorderListener);
		if (playFile != null) {
			ViewUtil.setText(titleView, StringRes.getString("播放声音"));
			// This player only reads the file's duration into recordSeconds; if preparing fails,
			// the value stays 0.
			MediaPlayer player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				player.setDataSource(playFile);
				player.prepare();
				recordSeconds = (long) (player.getDuration() / 1000);
			} catch (IOException e) {
			}
			player.stop();
			player.release();
		}
		// In play-only mode setState turns this 0 into 2.
		setState(0);
		
		if (bluetoothMode)
			onRecordButtonClick();
	}

	void readIntentExtras() {
		// Without extras, every field keeps its default.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			return;

		playFile = bundle.getString("strPlayFile");
		markPreviewObjId = bundle.getInt("strMarkPreviewObjId");
		autoDeletePlayFile = bundle.getBoolean("bAutoDelPlayFile", true);
		bluetoothMode = bundle.getBoolean("bBlueToot");
		showTip = bundle.getBoolean("bShowTip", false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The tip dialog is dismissed only after oFun.checkPermissionResult accepts the result. A
		// grant restarts recording. A denial with no rationale to show either shows the rationale
		// dialog, when askAgain is set, or sets askAgain.
		if (!oFun.checkPermissionResult(requestCode, permissions,grantResults))
			return ;
		Dialog permissionTipDialog = AppContext.MapSettings != null ? AppContext.MapSettings.permissionTipDialog : null;
		if (permissionTipDialog != null)
			permissionTipDialog.dismiss();

		if (requestCode == 23002) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startRecording2(true);
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
					if (AppSettings.askAgain) {
						oFun.showPermissionRationale(this,
								StringRes.formatString(StringRes.getString("需要[%1]权限"), StringRes.getString("录音")),
								StringRes.getString("用于提供添加录音附件、发送语音消息服务"));
					} else {
						AppSettings.setAskAgain(true);
					}
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Remapping applies only outside beeline navigation and route mode, and only when volume
		// keys are enabled. Any other key falls through to the default handling.
		if (!JNIOMapSrv.IsBeelineNaviMode() && AppContext.isRouteMode() == false && AppSettings.volumeKeyEnabled) {
			int action = -1;
			
			// Five keys map to action numbers 1 to 5, and each number picks its own configured
			// AppSettings action for handleKeyAction. A mapped key is consumed by returning true.
			if (action == -1 && KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
				action = 1;
			} else if (action == -1 && KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
				action = 2;
			} else if (action == -1 && KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
				action = 3;
			} else if (action == -1 && KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
				action = 4;
			} else if (action == -1 && KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
				action = 5;
			}
			
			if (action != -1) {
				if (action == 1) {
					BitmapUtil.handleKeyAction(this, AppSettings.keyUpAction, keyListener, 1);
				} else if (action == 2) {
					BitmapUtil.handleKeyAction(this, AppSettings.keyDownAction, keyListener, 2);
				} else if (action == 3) {
					BitmapUtil.handleKeyAction(this, AppSettings.keyPlayPauseAction, keyListener, 3);
				} else if (action == 4) {
					BitmapUtil.handleKeyAction(this, AppSettings.keyNextAction, keyListener, 4);
				} else if (action == 5) {
					BitmapUtil.handleKeyAction(this, AppSettings.keyPrevAction, keyListener, 5);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 /**
	  * A failure returns to ready. A take under one second is cancelled and returns to ready with
	  * a message. Otherwise, when autoUseRecordFlag is 1, the use button is clicked at once, and
	  * the state then goes to 2.
	  */
	 AudioRecorder.RecordCallback recorderListener =
	 new AudioRecorder.RecordCallback() {
		
		@Override
		public void onRecordResult(AudioRecorder obj,boolean fail) {
			if (fail) {
				sendStatus(0, StringRes.getString("录制语音失败"));
				return;
			}
			recordSeconds = (long)obj.getSeconds();
			if (recordSeconds < 1) {
				obj.cancel();
				String szValue = StringRes.formatLong("录音时间不能少于%1秒", 1);
				String szFmt = StringRes.formatString(szValue, 1);
				sendStatus(0, szFmt);
				return;
			}
			
			if (aldadorMapActivity.autoUseRecordFlag == 1)
				useButton.performClick();
			sendStatus(2, null);
		}
	};
	 
	 
}
