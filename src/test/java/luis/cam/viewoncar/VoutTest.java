/*
 * Drives Vout's renderer callbacks against GLRecorder's recording GL10 and checks each frame's
 * viewport and texture coordinates. Every test starts from an 800 x 480 surface and a 640 x 240
 * frame with mustInit set, so the first draw builds the texture.
 */
package luis.cam.viewoncar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;

public class VoutTest {
	private final GLRecorder rec = new GLRecorder();
	private final Vout vout = new Vout(null);

	@Before
	public void frame() {
		vout.onSurfaceCreated(rec.gl, null);
		vout.onSurfaceChanged(rec.gl, 800, 480);
		vout.frameWidth = 640;
		vout.frameHeight = 240;
		vout.image = new byte[640 * 240 * 2];
		vout.mustInit = true;
	}

	private int[] mode(int dispmode) {
		vout.dispmode = dispmode;
		vout.chgdispmode = true;
		return rec.draw(vout);
	}

	@Test
	public void eachDisplayModeSizesAndPlacesThePicture() {
		// Fit: bestRatio is min(800/640, 480/240) = 1.25, giving 800 x 300 with (480 - 300) / 2 =
		// 90 below.
		assertArrayEquals(new int[] {0, 90, 800, 300}, mode(0));
		assertEquals(1.25f, vout.bestRatio, 0);
		assertArrayEquals(new int[] {0, 0, 800, 480}, mode(1));
		assertArrayEquals(new int[] {80, 120, 640, 240}, mode(2));
	}

	@Test
	public void zoomScalesAroundTheCentreAndDragMovesWithTheFinger() {
		vout.zoomedscale = 1.5f;
		vout.zoomscale = 2f;
		// Scale 1.5 x 2 = 3 gives 1920 x 720, centred at (800 - 1920) / 2 = -560 and (480 - 720) /
		// 2 = -120.
		assertArrayEquals(new int[] {-560, -120, 1920, 720}, mode(3));
		vout.dispmode = 2;
		vout.lastxoff = -20;
		vout.mxoffset = -30;
		vout.lastyoff = 10;
		vout.myoffset = 15;
		vout.IsPan = true;
		// One to one sits at 80, 120 less the offsets: 80 + 20 + 30 = 130 and 120 - 10 - 15 = 95.
		assertArrayEquals(new int[] {130, 95, 640, 240}, rec.draw(vout));
	}

	@Test
	public void reverseMirrorsThePicture() {
		rec.draw(vout);
		// 640 / 1024 = 0.625 across and 240 / 256 = 0.9375 down.
		assertArrayEquals(new float[] {0, 0.9375f, 0.625f, 0.9375f, 0, 0, 0.625f, 0}, rec.texcoords(), 0);
		vout.mQuad.reverse = true;
		rec.draw(vout);
		assertArrayEquals(new float[] {0.625f, 0.9375f, 0, 0.9375f, 0.625f, 0, 0, 0}, rec.texcoords(), 0);
	}

	@Test
	public void aNewFrameSizeRebuildsTheTextureAndUploadsTheFrame() {
		rec.draw(vout);
		assertEquals(1024, rec.last("glTexImage2D")[4]);
		vout.frameWidth = 320;
		vout.image = new byte[320 * 240 * 2];
		vout.image[1] = 0x7f;
		vout.mustInit = true;
		// Width 320 now fits by min(800/320, 480/240) = 2, so the picture is 640 x 480 with 80 on
		// the left.
		assertArrayEquals(new int[] {80, 0, 640, 480}, rec.draw(vout));
		Object[] texture = rec.last("glTexImage2D");
		assertArrayEquals(new Object[] {512, 256}, new Object[] {texture[4], texture[5]});
		Object[] upload = rec.last("glTexSubImage2D");
		assertEquals(GL10.GL_UNSIGNED_SHORT_5_6_5, upload[8]);
		assertEquals(ByteBuffer.wrap(vout.image), upload[9]);
	}
}
