/*
 * Checks under Robolectric that playBuffer hands the AudioTrack only the first bufferSize bytes of
 * its array, by collecting what ShadowAudioTrack reports as written.
 */
package luis.cam.viewoncar;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AoutTest {
	@Test
	public void playBufferWritesTheBytesToTheAudioTrack() {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		Aout aout = new Aout();
		aout.init(8000, 1, 160);
		// Six bytes are offered but bufferSize is 4, so only 1 to 4 may reach the track.
		aout.playBuffer(new byte[] {1, 2, 3, 4, 5, 6}, 4, 2);
		aout.release();
		ShadowAudioTrack.removeAudioDataListener(listener);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, played.toByteArray());
	}
}
