/*
 * STAND-IN for the Speex encoder that SpeexRecorder feeds. No package serves a Speex codec, so
 * this one does not compress: encode() returns the PCM samples as 16-bit little-endian bytes
 * unchanged. Replace it with a real Speex encoder to get .spx data.
 */
package com.aldador.aldadorLib;

public class SpeexEncoder {
	final int sampleRate;

	public SpeexEncoder(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	/* 前n个采样; 替身: 不压缩, 原样输出PCM */
	public byte[] encode(short[] pcm, int n) {
		byte[] out = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			out[2 * i] = (byte) pcm[i];
			out[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		return out;
	}
}
