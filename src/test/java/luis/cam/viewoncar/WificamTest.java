/*
 * Runs the whole app under Robolectric against the camera process from stubs/Camera.java, which is
 * started once for the class with a generated picture and sound. Each test checks what one user
 * action or condition leads to: frames and sound arriving, discovery by UDP announcement, the
 * Wi-Fi dialog, taps and gestures, mirroring, display modes, recording, snapshots and the hotspot
 * check. Tests reach the app's private state through Host.field and read viewports and texture
 * coordinates through GLRecorder. Each test that starts the app has its status timer and decoding
 * stopped afterwards.
 */
package luis.cam.viewoncar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import luis.cam.TTWifiCam.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

/** What wificam does as the app joins its parts, with the camera stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WificamTest {
	static final String PICTURE = "target/picture.png", SOUND = "target/sound.wav";
	/**
	 * One second of 8 kHz 16-bit mono sound: 8000 x 2 = 16000 bytes.
	 */
	static final byte[] PCM = new byte[16000];
	/**
	 * Shared by all tests; aLostLinkEndsTheDecodingUntilTheCameraIsBack replaces it with a new
	 * process.
	 */
	static Process camera;
	wificam app;
	final GLRecorder rec = new GLRecorder();

	/** A 640 x 240 picture, red on the left half and blue on the right, and a second of sound. */
	@BeforeClass
	public static void startCamera() throws Exception {
		// The red half encodes in RGB565 as 0xf800 and the blue half as 0x001f, which
		// watchShowsTheCamerasFrames expects low byte first.
		BufferedImage picture = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 640; x++)
				picture.setRGB(x, y, x < 320 ? 0xff0000 : 0x0000ff);
		ImageIO.write(picture, "png", new File(PICTURE));
		for (int i = 0; i < PCM.length; i++)
			PCM[i] = (byte) (i * 37);
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// 8000 frames at 2 bytes each take the whole 16000-byte array.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(PCM), format, 8000), AudioFileFormat.Type.WAVE, new File(SOUND));
		// Blocks until the process prints that it listens, so every test starts with the camera
		// reachable.
		camera = Host.camera(PICTURE, SOUND);
	}

	@AfterClass
	public static void stopCamera() {
		camera.destroy();
	}

	@After
	public void stop() throws Exception {
		// Null when the test never started the app, and then there is nothing to stop.
		if (app != null)
			Host.stop(app);
	}

	View view(int id) {
		return app.findViewById(id);
	}

	/** Touches the single view with one pointer at each x, y. */
	void touch(int action, float... xy) {
		// The pointer count is half the coordinate count; a trailing odd value is dropped by the
		// integer division.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids follow the index, so the second finger in pinch has id 1, matching the pointer
			// index shifted into its actions.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view(R.id.single_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	void pinch(float fromDistance, float toDistance) {
		// Both fingers sit on row y = 240, centred on x = 400, so they start fromDistance apart
		// and end toDistance apart.
		touch(MotionEvent.ACTION_DOWN, 400 - fromDistance / 2, 240);
		// Pointer index 1, shifted into the action's index bits, marks the second finger going
		// down.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 400 - fromDistance / 2, 240, 400 + fromDistance / 2, 240);
		touch(MotionEvent.ACTION_MOVE, 400 - toDistance / 2, 240, 400 + toDistance / 2, 240);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 400 - toDistance / 2, 240, 400 + toDistance / 2, 240);
		touch(MotionEvent.ACTION_UP, 400 - toDistance / 2, 240);
	}

	boolean listed(String ipaddr) {
		for (int id : new int[] {R.id.DEV0text, R.id.DEV1text, R.id.DEV2text, R.id.DEV3text, R.id.DEV4text, R.id.DEV5text, R.id.DEV6text, R.id.DEV7text})
			if (((TextView) view(id)).getText().toString().equals(ipaddr))
				return true;
		return false;
	}

	Vout single() throws Exception {
		// The renderer at index 4 of the app's private mVout array.
		return ((Vout[]) Host.field(app, "mVout"))[4];
	}

	boolean watching() throws Exception {
		// Polls for up to ten seconds until the 640 x 240 frame has been stored as 640 x 240 x 2 =
		// 307200 bytes of RGB565.
		return Host.until(() -> {
			try {
				Vout vout = single();
				return vout.frameWidth == 640 && vout.image != null && vout.image.length == 640 * 240 * 2;
			} catch (Exception e) {
				// A reflection failure becomes a test failure instead of a plain false.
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
		// Both buttons stay disabled until frames arrive, as watchShowsTheCamerasFrames checks.
		assertFalse(app.findViewById(R.id.buttonOption).isEnabled());
		assertFalse(app.findViewById(R.id.buttonView).isEnabled());
		// Starting the app also starts the Broadcast service, whose intent
		// announcementsOfTheRightSizeAndMagicListTheCamera uses to build the service by hand.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Broadcast.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void watchShowsTheCamerasFrames() throws Exception {
		app = Host.start();
		assertTrue(watching());
		byte[] expected = new byte[640 * 240 * 2];
		for (int i = 0; i < expected.length; i += 2) {
			// The pixel index is i / 2; columns below 320 are red, 0xf800 stored as 00 f8, and the
			// rest are blue, 0x001f stored as 1f 00.
			boolean left = i / 2 % 640 < 320;
			expected[i] = (byte) (left ? 0x00 : 0x1f);
			expected[i + 1] = (byte) (left ? 0xf8 : 0x00);
		}
		assertEquals(240, single().frameHeight);
		assertArrayEquals(expected, single().image);
		assertTrue(app.findViewById(R.id.buttonOption).isEnabled());
		assertTrue(app.findViewById(R.id.buttonView).isEnabled());
	}

	@Test
	public void announcementsOfTheRightSizeAndMagicListTheCamera() throws Exception {
		app = Host.start();
		// Stops the timer and decoding before the service is built by hand from the intent the app
		// started.
		Host.stop(app);
		ServiceController<Broadcast> service = Robolectric.buildService(Broadcast.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Each datagram begins with four magic characters and an IPv4 address from byte 4; only
		// good carries both the 8713 magic and the full 32 bytes.
		byte[] good = Arrays.copyOf("8713".getBytes(), 32), wrongMagic = Arrays.copyOf("8700".getBytes(), 32), tooShort = good.clone();
		good[4] = wrongMagic[4] = tooShort[4] = 127;
		good[7] = 2;
		wrongMagic[7] = 3;
		tooShort[7] = 4;
		try (DatagramSocket udp = new DatagramSocket()) {
			assertTrue(Host.until(() -> {
				try {
					for (byte[] data : new byte[][] {wrongMagic, tooShort, good})
						udp.send(new DatagramPacket(data, data == tooShort ? 31 : 32, InetAddress.getLoopbackAddress(), 2000));
					Thread.sleep(100);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				return listed("127.0.0.2");
			}, 5000));
			// a second service cannot bind port 2000, and is destroyed all the same
			Robolectric.buildService(Broadcast.class).create().destroy();
		} finally {
			service.destroy();
		}
		// Both rejected packets went out before good on every round, so they had the chance to be
		// listed.
		assertFalse(listed("127.0.0.3"));
		assertFalse(listed("127.0.0.4"));
	}

	@Test
	public void wifiSendsTheCameraItsNameAndPassword() throws Exception {
		app = Host.start();
		assertTrue(watching());
		// Forgets earlier output, so the command count below covers only this dialog.
		Host.said.clear();
		view(R.id.buttonOption).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.SSIDName)).setText("CarCam");
		EditText password = dialog.findViewById(R.id.passwordText);
		password.setText("secret1");
		// The seven-character password keeps the dialog open with focus on the password field.
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(dialog.isShowing());
		assertTrue(password.hasFocus());
		password.setText("secret123");
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		// The key and value lengths lead each pair: SSID is 4 and CarCam 6, PASSWORD 8 and
		// secret123 9.
		String command = "command 04000006SSIDCarCam08000009PASSWORDsecret123";
		assertTrue(Host.until(() -> Host.said.contains(command), 5000));
		// Only the second, accepted click sent a command.
		assertEquals(1, Host.said.stream().filter(line -> line.startsWith("command")).count());
		view(R.id.buttonOption).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// button2 closes the dialog too.
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void mirrorFlipsTheSingleView() throws Exception {
		app = Host.start();
		assertTrue(watching());
		// Sets the surface size that the viewport arithmetic works from.
		single().onSurfaceChanged(rec.gl, 800, 480);
		view(R.id.buttonView).performClick();
		rec.draw(single());
		// Mirrored, the first texture coordinate is the right edge, 640 / 1024 = 0.625.
		assertEquals(0.625f, rec.texcoords()[0], 0);
		view(R.id.buttonView).performClick();
		rec.draw(single());
		assertEquals(0, rec.texcoords()[0], 0);
	}

	@Test
	public void tapsHideAndShowTheControls() throws Exception {
		app = Host.start();
		// The first tap hides the controls and the second shows them again.
		for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
			touch(MotionEvent.ACTION_DOWN, 400, 240);
			touch(MotionEvent.ACTION_UP, 400, 240);
			// Runs what the tap posted to the main looper before visibility is read.
			shadowOf(app.getMainLooper()).idle();
			assertEquals(visibility, view(R.id.control).getVisibility());
		}
	}

	@Test
	public void gesturesSetBrightnessVolumeAndMoveAndZoomThePicture() throws Exception {
		// Brightness starts at 204, 0.8 of 255; the downward drag on the left edge leaves it at
		// 0.6.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 204);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Music volume starts at 10; the 200-pixel downward drag on the right edge lowers it by 7.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		app = Host.start();
		assertTrue(watching());
		single().onSurfaceChanged(rec.gl, 800, 480);
		// Fit mode first: 800 x 300 with 90 below.
		assertArrayEquals(new int[] {0, 90, 800, 300}, rec.draw(single()));
		drag(20, 100, 20, 200);
		assertEquals(0.6f, app.getWindow().getAttributes().screenBrightness, 1e-6);
		drag(780, 100, 780, 300);
		assertEquals(10 - 7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Spreading the fingers from 200 to 800 apart gives 1600 x 600, 2.5 times the frame,
		// centred at (800 - 1600) / 2 = -400 and (480 - 600) / 2 = -60.
		pinch(200, 800);
		assertArrayEquals(new int[] {-400, -60, 1600, 600}, rec.draw(single()));
		// Pinching from 200 to 20 apart shrinks it to 320 x 120, half the frame, centred at 240,
		// 180.
		pinch(200, 20);
		assertArrayEquals(new int[] {240, 180, 320, 120}, rec.draw(single()));
		// Dragging 50 right and 25 down moves the viewport right and, as GL's y grows upward,
		// lower: 240 + 50 = 290 and 180 - 25 = 155.
		drag(400, 240, 450, 265);
		assertArrayEquals(new int[] {290, 155, 320, 120}, rec.draw(single()));
	}

	@Test
	public void soundReachesTheAudioTrack() throws Exception {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			app = Host.start();
			// Waits for 1600 bytes, a tenth of the sound, which are then compared byte for byte
			// with the start of PCM.
			assertTrue(Host.until(() -> played.size() >= 1600, 10000));
		} finally {
			// Removed in finally, because the listener is registered statically on
			// ShadowAudioTrack and would otherwise outlive this test.
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
		assertArrayEquals(Arrays.copyOf(PCM, 1600), Arrays.copyOf(played.toByteArray(), 1600));
	}

	@Test
	public void aLostLinkEndsTheDecodingUntilTheCameraIsBack() throws Exception {
		app = Host.start();
		assertTrue(watching());
		// Kills the shared camera process; native_working[0] turning false shows that decoding
		// ended.
		camera.destroy();
		assertTrue(Host.until(() -> !app.mRenderManager.native_working[0], 5000));
		// The view button shows its connect picture again once the link is lost.
		assertEquals(R.drawable.button_webcam_connect, shadowOf(view(R.id.buttonView).getBackground()).getCreatedFromResId());
		camera = Host.camera(PICTURE, SOUND);
		// Clears the last frame, so watching waits for a frame from the new process rather than
		// passing on the old one.
		single().image = null;
		assertTrue(watching());
	}

	File[] saved(String suffix) {
		// Names are four digits, two pairs joined by dashes, an underscore, then three dash-joined
		// pairs, followed by the given suffix.
		return new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles((dir, name) -> name.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\." + suffix));
	}

	@Test
	public void recordWritesTheFramesWithARunningTime() throws Exception {
		app = Host.start();
		TextView time = (TextView) view(R.id.rectime);
		// Pressed before any frame arrives, record creates no file.
		view(R.id.buttonRecord).performClick();
		assertEquals(0, saved("avi").length);
		assertTrue(watching());
		view(R.id.buttonRecord).performClick();
		assertEquals(View.VISIBLE, view(R.id.buttonrecLogo).getVisibility());
		assertEquals("00:00:00", time.getText().toString());
		File avi = saved("avi")[0];
		// More than two whole 640 x 240 RGB565 frames, 2 x 307200 bytes, must reach the file.
		assertTrue(Host.until(() -> avi.length() > 2 * 640 * 240 * 2, 5000));
		assertTrue(Host.until(() -> time.getText().toString().equals("00:00:01"), 2000));
		view(R.id.buttonRecord).performClick();
		assertEquals(View.GONE, view(R.id.buttonrecLogo).getVisibility());
		long length = avi.length();
		// After the third press the file must stop growing, checked over 300 ms.
		Thread.sleep(300);
		assertEquals(length, avi.length());
	}

	@Test
	public void modeCyclesFitStretchedOneToOne() throws Exception {
		app = Host.start();
		assertTrue(watching());
		single().onSurfaceChanged(rec.gl, 800, 480);
		assertArrayEquals(new int[] {0, 90, 800, 300}, rec.draw(single()));
		// Each press moves to the next mode: stretched, one to one, then back to fit.
		for (int[] viewport : new int[][] {{0, 0, 800, 480}, {80, 120, 640, 240}, {0, 90, 800, 300}}) {
			view(R.id.buttonMode).performClick();
			assertArrayEquals(viewport, rec.draw(single()));
		}
	}

	@Test
	public void snapshotSavesTheNextFrame() throws Exception {
		app = Host.start();
		assertTrue(watching());
		Vout first = ((Vout[]) Host.field(app, "mVout"))[0];
		view(R.id.buttonSnapshot).performClick();
		// Waits until the first renderer's hasSnapshot is false again before reading the saved
		// PNG.
		assertTrue(Host.until(() -> !first.hasSnapshot, 5000));
		BufferedImage png = ImageIO.read(saved("png")[0]);
		assertEquals(640, png.getWidth());
		assertEquals(240, png.getHeight());
		// RGB565 red and blue come back as full 0xff red and blue, so the left and right corners
		// keep the picture's colours.
		assertEquals(0xffff0000, png.getRGB(0, 0));
		assertEquals(0xff0000ff, png.getRGB(639, 239));
	}

	@Test
	public void hotspotTurnsWifiOffAndAnswersFalseWhereWifiManagerHasNoSetWifiApEnabled() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off at start, the app's IsWifiApEnabled field is true.
		wifi.setWifiEnabled(false);
		app = Host.start();
		assertTrue(Host.field(app, "IsWifiApEnabled"));
		Host.stop(app);
		// from Android 4.0 on, the platform reports the hotspot as off with 11
		Field service = WifiManager.class.getDeclaredField("mService");
		service.setAccessible(true);
		Object platform = service.get(wifi);
		// Swaps the WifiManager's service for a proxy that answers getWifiApEnabledState with 11
		// and passes every other call to the platform's service.
		service.set(wifi, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {service.getType()}, (proxy, method, args) -> method.getName().equals("getWifiApEnabledState") ? 11 : method.invoke(platform, args)));
		app = Host.start();
		assertFalse(Host.field(app, "IsWifiApEnabled"));
		wificam.WifiApManager hotspot = new wificam.WifiApManager(app);
		wifi.setWifiEnabled(true);
		// setWifiApEnabled answers false here, yet Wi-Fi has been turned off, as the next line
		// checks.
		assertFalse(hotspot.setWifiApEnabled(new WifiConfiguration(), true));
		assertFalse(wifi.isWifiEnabled());
	}
}
