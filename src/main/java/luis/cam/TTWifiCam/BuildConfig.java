package luis.cam.TTWifiCam;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
