/*
 * Records microphone audio as AMR narrowband into one file: start sets up a MediaRecorder, stop
 * ends it and tells the listener whether it failed, and cancel ends it without a report and
 * deletes the file. A non-null recorder marks a recording in progress, and the two timestamps give
 * its length; wavHeader separately builds a PCM WAV header.
 */
package com.aldador.aldadorLib;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * Voice recorder writing to a file with android.media.MediaRecorder; stop reports the result to
 * its listener, cancel drops the recording.
 */
public class AudioRecorder {
	public interface RecordCallback {
		void onRecordResult(AudioRecorder recorder, boolean fail);
	}

	final String path;
	MediaRecorder recorder;
	RecordCallback listener;
	long startTime, stopTime;

	public AudioRecorder(String path) {
		this.path = path;
	}
	public void setListener(RecordCallback l) {
		listener = l;
	}
	/**
	 * The setter order follows MediaRecorder's state rules: source, then format, then encoder and
	 * file, then prepare before start; on any failure the recorder is released and cleared so
	 * isRunning reports false.
	 */
	public boolean start() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			return false;
		}
		startTime = stopTime = SystemClock.elapsedRealtime();
		return true;
	}
	public boolean isRunning() {
		return recorder != null;
	}
	/* 停止录音并通知结果 */
	public void stop() {
		if (recorder == null) {
			return;
		}
		boolean fail = false;
		try {
			// MediaRecorder.stop throws when no valid audio was captured, e.g. right after start;
			// that is reported as fail instead of thrown.
			recorder.stop();
		} catch (RuntimeException e) {
			fail = true;
		}
		recorder.release();
		recorder = null;
		stopTime = SystemClock.elapsedRealtime();
		// The listener runs after the recorder is cleared, so isRunning is already false inside
		// it.
		if (listener != null) {
			listener.onRecordResult(this, fail);
		}
	}
	/* 放弃录音, 删除文件 */
	public void cancel() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 录音太短时stop会失败, 文件照样删除
			}
			recorder.release();
			recorder = null;
		}
		new File(path).delete();
	}
	/* 已录的秒数 */
	public double getSeconds() {
		// While recording it measures up to now, afterwards up to stopTime; e.g. start at 1000 ms
		// and stop at 3500 ms gives 2.5.
		return ((recorder != null ? SystemClock.elapsedRealtime() : stopTime) - startTime) / 1000.0;
	}
	/* 当前音量, 分为0 ~ nLevel级 */
	public int getLevel(Object unused, int nLevel) {
		return recorder == null ? 0 : recorder.getMaxAmplitude() * nLevel / 32768;
	}

	/* 44字节的WAV(PCM)文件头 */
	public static byte[] wavHeader(long totalAudioLen, long sampleRate, int channels, long byteRate, int bitsPerSample) {
		// The RIFF size counts everything after its own 8 bytes: 44 - 8 = 36 header bytes plus the
		// audio.
		long totalDataLen = totalAudioLen + 36;
		byte[] h = new byte[44];
		put(h, 0, "RIFF");
		putInt(h, 4, totalDataLen, 4);
		put(h, 8, "WAVEfmt ");
		putInt(h, 16, 16, 4);
		putInt(h, 20, 1, 2);
		putInt(h, 22, channels, 2);
		putInt(h, 24, sampleRate, 4);
		putInt(h, 28, byteRate, 4);
		putInt(h, 32, channels * bitsPerSample / 8, 2);
		putInt(h, 34, bitsPerSample, 2);
		put(h, 36, "data");
		putInt(h, 40, totalAudioLen, 4);
		return h;
	}
	static void put(byte[] h, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			h[off + i] = (byte) s.charAt(i);
		}
	}
	static void putInt(byte[] h, int off, long v, int len) {
		for (int i = 0; i < len; i++) {
			// Little-endian, low byte first: 16 with len 4 gives 16, 0, 0, 0.
			h[off + i] = (byte) (v >> (8 * i));
		}
	}
}
