package luis.cam.viewoncar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import luis.cam.TTWifiCam.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of wificam as the app joins them, with the camera stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WificamTest {
	static final String PICTURE = "target/picture.png";
	static Process camera;
	wificam app;

	/** A 640 x 240 picture, red on the left half and blue on the right. */
	@BeforeClass
	public static void startCamera() throws Exception {
		BufferedImage picture = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 640; x++)
				picture.setRGB(x, y, x < 320 ? 0xff0000 : 0x0000ff);
		ImageIO.write(picture, "png", new File(PICTURE));
		camera = Host.camera(PICTURE);
	}

	@AfterClass
	public static void stopCamera() {
		camera.destroy();
	}

	@After
	public void stop() throws Exception {
		if (app != null)
			Host.stop(app);
	}

	Vout single() throws Exception {
		return ((Vout[]) Host.field(app, "mVout"))[4];
	}

	boolean watching() throws Exception {
		return Host.until(() -> {
			try {
				Vout vout = single();
				return vout.frameWidth == 640 && vout.image != null && vout.image.length == 640 * 240 * 2;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 10000);
	}

	@Test
	public void startShowsTheSingleViewWithTheControlsDisabled() throws Exception {
		app = Host.start();
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, app.findViewById(R.id.single_view).getVisibility());
		for (int id : new int[] {R.id.surface_view, R.id.surface_view1, R.id.surface_view2, R.id.surface_view3})
			assertEquals(View.INVISIBLE, app.findViewById(id).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.ScrollView1).getVisibility());
		assertFalse(app.findViewById(R.id.buttonOption).isEnabled());
		assertFalse(app.findViewById(R.id.buttonView).isEnabled());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Broadcast.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void watchShowsTheCamerasFrames() throws Exception {
		app = Host.start();
		assertTrue(watching());
		byte[] expected = new byte[640 * 240 * 2];
		for (int i = 0; i < expected.length; i += 2) {
			boolean left = i / 2 % 640 < 320;
			expected[i] = (byte) (left ? 0x00 : 0x1f);
			expected[i + 1] = (byte) (left ? 0xf8 : 0x00);
		}
		assertEquals(240, single().frameHeight);
		assertArrayEquals(expected, single().image);
		assertTrue(app.findViewById(R.id.buttonOption).isEnabled());
		assertTrue(app.findViewById(R.id.buttonView).isEnabled());
	}
}
