package luis.cam.viewoncar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for wificam under Robolectric, and the camera stand-in on 127.0.0.1. */
class Host {
	/** What the camera printed. */
	static final List<String> said = Collections.synchronizedList(new ArrayList<>());

	/** Points the app at the camera on this machine, makes DCIM/ and starts wificam. */
	static wificam start() {
		RuntimeEnvironment.getApplication().getSharedPreferences("wificam", Context.MODE_PRIVATE).edit().putString("ipaddr", "127.0.0.1").commit();
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		return Robolectric.buildActivity(wificam.class).setup().get();
	}

	/** Lets real time pass for the status timer and the camera, running what they post, until done. */
	static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/** Ends the status timer and the decoding; wificam itself is never destroyed, as its onDestroy exits. */
	static void stop(wificam app) throws Exception {
		((Timer) field(app, "upstatus_timer")).cancel();
		app.endDecoding(0);
	}

	/** Starts stubs/Camera.java with the given picture and sound and waits until it listens. */
	static Process camera(String... files) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "stubs/Camera.java"));
		command.addAll(List.of(files));
		Process camera = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(camera.getInputStream()));
		for (String line = out.readLine(); !line.contains("listening"); line = out.readLine())
			System.out.println("camera: " + line);
		Thread printer = new Thread(() -> out.lines().forEach(line -> {
			said.add(line);
			System.out.println("camera: " + line);
		}));
		printer.setDaemon(true);
		printer.start();
		return camera;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}
}
