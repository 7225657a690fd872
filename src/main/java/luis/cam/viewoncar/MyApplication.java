/*
 * Keeps two exit flags in static fields, so all instances share them; program exit starts false,
 * server exit true.
 */
package luis.cam.viewoncar;

import android.app.Application;

public class MyApplication extends Application {
	private static boolean ProgramExit = false;
	private static boolean ServerExit = true;

	public MyApplication() {
	}

	public void setAppExit(boolean exit_value) {
		ProgramExit = exit_value;
	}

	public void setServerExit(boolean exit_value) {
		ServerExit = exit_value;
	}

	public boolean isAppExit() {
		return ProgramExit;
	}

	public boolean isServerExit() {
		return ServerExit;
	}
}
