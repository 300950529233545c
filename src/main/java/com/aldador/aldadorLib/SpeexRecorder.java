/*
 * start opens the microphone at 8000 Hz mono 16-bit and hands it to a new thread running record.
 * That thread reads PCM blocks, keeps the loudest sample of each block in amplitude, and writes
 * the encoded block to path until recording goes false. stop and discard only clear that flag, and
 * discard also marks the file for deletion. The thread then releases the microphone and calls the
 * callback on the recording thread, not on the caller's thread. The volatile fields are read by
 * both threads.
 */
package com.aldador.aldadorLib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Voice recorder for chat messages: reads 8000 Hz mono 16-bit sound on a thread, passes it
 * through the Speex encoder and writes the result to the file; stop reports to the callback.
 */
public class SpeexRecorder {
	public interface RecordCallback {
		void onRecordResult(SpeexRecorder recorder, boolean fail);
	}

	static final int SAMPLE_RATE = 8000;
	final String path;
	RecordCallback callback;
	volatile boolean recording;
	volatile boolean discarded;
	volatile int amplitude;
	long startTime, stopTime;
	Thread thread;

	public SpeexRecorder(String path) {
		this.path = path;
	}
	public void setCallback(RecordCallback cb) {
		callback = cb;
	}
	public boolean start() {
		int bufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord rec;
		try {
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
			try {
				rec.startRecording();
			} catch (RuntimeException e) {
				rec.release();
				throw e;
			}
		} catch (RuntimeException e) {
			return false;
		}
		discarded = false;
		recording = true;
		startTime = stopTime = SystemClock.elapsedRealtime();
		thread = new Thread(() -> record(rec, bufSize));
		thread.start();
		return true;
	}
	void record(AudioRecord rec, int bufSize) {
		boolean fail = false;
		SpeexEncoder encoder = new SpeexEncoder(SAMPLE_RATE);
		// bufSize counts bytes and each 16-bit sample takes two, so the array holds bufSize / 2
		// samples.
		short[] pcm = new short[bufSize / 2];
		try (FileOutputStream out = new FileOutputStream(path)) {
			while (recording) {
				int n = rec.read(pcm, 0, pcm.length);
				// A negative count is an AudioRecord error code; it ends the loop and is reported
				// as a failure.
				if (n < 0) {
					fail = true;
					break;
				}
				int max = 0;
				for (int i = 0; i < n; i++) {
					max = Math.max(max, Math.abs(pcm[i]));
				}
				amplitude = max;
				out.write(encoder.encode(pcm, n));
			}
		} catch (IOException e) {
			fail = true;
		}
		// A discarded recording is deleted here, after the stream has been closed, and is reported
		// as failed.
		if (discarded) {
			new File(path).delete();
			fail = true;
		}
		rec.stop();
		rec.release();
		recording = false;
		stopTime = SystemClock.elapsedRealtime();
		if (callback != null) {
			callback.onRecordResult(this, fail);
		}
	}
	public boolean isRecording() {
		return recording;
	}
	/* 停止录音; 结果在录音线程结束时回调 */
	public void stop() {
		stopTime = SystemClock.elapsedRealtime();
		recording = false;
	}
	/* 删除录下的文件 */
	public void discard() {
		discarded = true;
		recording = false;
		new File(path).delete();
	}
	public double getDuration() {
		return ((recording ? SystemClock.elapsedRealtime() : stopTime) - startTime) / 1000.0;
	}
	/* 当前音量, 分为0 ~ nLevel级 */
	public int getLevel(Object unused, int nLevel) {
		// Scales the last block's peak to the range 0..nLevel: a peak of 16384 with nLevel 10
		// gives 5.
		return recording ? amplitude * nLevel / 32768 : 0;
	}
	public static byte[] wavHeader(long totalAudioLen, long sampleRate, int channels, long byteRate, int bitsPerSample) {
		return AudioRecorder.wavHeader(totalAudioLen, sampleRate, channels, byteRate, bitsPerSample);
	}
}
