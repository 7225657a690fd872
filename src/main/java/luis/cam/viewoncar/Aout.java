/*
 * Plays 16-bit PCM through a streaming AudioTrack: init builds and starts it, playBuffer writes
 * the first bufferSize bytes, and release stops and frees it, so init must run before playBuffer.
 */
package luis.cam.viewoncar;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the camera's 16-bit PCM sound on the music stream.
 */
public class Aout {
	private AudioTrack mAudioTrack;

	public void init(int sampleRateInHz, int channels, int samples) {
		int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		// Holds at least two blocks of samples: 160 mono samples need 160 x 1 x 2 bytes x 2 = 640
		// bytes, unless the platform minimum is larger.
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT), samples * channels * 2 * 2);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		mAudioTrack.play();
	}

	public void playBuffer(byte[] audioData, int bufferSize, int nbSamples) {
		mAudioTrack.write(audioData, 0, bufferSize);
	}

	public void release() {
		mAudioTrack.stop();
		mAudioTrack.release();
		mAudioTrack = null;
	}
}
