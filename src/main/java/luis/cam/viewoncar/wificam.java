/*
 * Runs a full-screen landscape viewer that takes video and audio from Wi-Fi cameras through native
 * decoder calls, one stream per view slot 0–3. The slots are drawn into four small GL views or
 * into one large view, which has index 4. A one-second timer posts to a main-thread handler, which
 * polls each slot for link loss and recording time, ages the device list and starts decoding when
 * device 0 is online. A broadcast receiver fills the shared devinfo list. RenderManager holds the
 * per-slot running, recording, audio and layout state that startDecoding, endDecoding and doSwitch
 * keep in step. Touch gestures on the views pan, pinch-zoom, or set volume and window brightness.
 */
package luis.cam.viewoncar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

import luis.cam.TTWifiCam.R;

/**
 * Implements OnTouchListener itself, so every GL view shares one onTouch that works out which view
 * was touched; its fields are shared by the timer handler, the listeners and the touch code.
 */
public class wificam extends Activity implements View.OnTouchListener
{
	private final boolean LOCALSAVE_EN=false;
	/**
	 * Index 0–3 are the renderers of the four grid views and index 4 the renderer of the large
	 * single view; mGLView uses the same numbering.
	 */
	private Vout[] mVout=new Vout[5];
	public Boolean startAutoBright;
	private ScrollView m_Scroll;
	private Button buttonOption;
	public  GLSurfaceView[] mGLView=new GLSurfaceView[5];
	protected GL10 gl;
    
    private AudioManager mAudioManager; 
    public int maxVolume;
    public int currentVolume = 0;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

	private Timer upstatus_timer;
    private TimerTask upstatus_timertask;
	
	/**
	 * Highest occupied devinfo index walked by checkonline; it is reset to 1 on every tick and
	 * raised by the receiver for each new address.
	 */
	public int presentTotalCameraNum;

	private String newSSID;
	private String newPassword;
	private Button buttonsave;
	private Button buttoncancell;
	private String currentSSID;
	private String currentPassword;
	private EditText newSSIDText;
	private EditText newPasswordText;
	private TextView currentSSIDView;
	private TextView currentPasswordView;
	private Button[] reclogoButton=new Button[4];
	private TextView[] rectime=new TextView[4];;
	
	/**
	 * Set when devBeginDecoding starts a stream and cleared when checkonline drops an entry; while
	 * it is false and device 0 is online, each timer tick calls devBeginDecoding again.
	 */
	public boolean working;
	/**
	 * Countdown in seconds shared by the timer handler, which lowers it each tick, and the wait
	 * loops in doSwitch.
	 */
	private int timeout;
	
	private Context context;
	public RenderManager mRenderManager;
	
	private boolean IsWifiEnabled;
	private boolean IsWifiApEnabled;
	
	/**
	 * Brightness values are window brightness on a 0–1 scale; currentBrightness is the baseline
	 * taken at finger down and tempBrightness the value the last gesture applied.
	 */
	public float startBrightness,currentBrightness,tempBrightness;
	public int startVolume,tempVolume;
	
    /**
     * One device entry. A null ipaddr marks the entry free; online is a countdown in timer ticks,
     * set to 10 whenever the device is heard from and lowered by checkonline; RenderIdx is the
     * view slot 0–3 that decodes it, or -1.
     */
    class DevInfo
    {
    	Button button;
    	TextView textview;
    	String ipaddr, name;
    	boolean IsOnRender = false;
    	int RenderIdx = -1;
    	int avol;
    	int online;
    }
    private DevInfo []devinfo;
    /**
     * Elapsed recording time per view slot, reset when recording starts and advanced once per
     * timer tick by updateRectime.
     */
    private int []mRecHour=new int[4],mRecMinute=new int[4],mRecSecond=new int[4];


    /**
     * Values compared with the result of getWifiApState() in onCreate.
     */
    private final int WIFI_AP_STATE_UNKNOWN = -1;
    private final int WIFI_AP_STATE_DISABLING = 0;
    private final int WIFI_AP_STATE_DISABLED = 1;
    private final int WIFI_AP_STATE_ENABLING = 2;
    private final int WIFI_AP_STATE_ENABLED = 3;
    private final int WIFI_AP_STATE_FAILED = 4;
    
    private infoReceiver receiver;
    private IntentFilter filter;
 

    static {
        // Binds the native methods declared below; it runs once when the class is first
        // initialised, before onCreate can reach any native call, and a missing library fails
        // class loading with UnsatisfiedLinkError.
        System.loadLibrary("ov780wifi");      
    }

    private View control;
    
    private surfaceListener surfLis;
    private updateListener updateLis;
    private ChangeDispMode dispmodeLis;
    private RecListener recordLis;

    @Override    
    public View onCreateView(String name, Context context, AttributeSet attrs) { 
        // Called for each inflated view, so context ends up holding the context passed during the
        // last inflation.
        this.context = context; 
        return super.onCreateView(name, context, attrs); 
    } 
    
	/**
	 * The matching *_index fields select entries here and the Update methods pass the selected
	 * value to native code; for example res_index 1 sends 640x240, frmrate_index 4 sends 20 and
	 * bitrate_index 6 sends 2048.
	 */
	public int [][] res_array = { {320, 240}, {640, 240}, {1280, 720}, {1280, 480}};
	public int [] frmrate_array = {3, 5, 10, 15, 20, 25, 30};
	public int [] bitrate_array = {128, 256, 512, 768, 1024, 1536, 2048, 2560, 3072};
	public int res_index, frmrate_index, bitrate_index;
	/**
	 * Zoom, infrared, brightness, contrast, saturation and flip/mirror are sent as raw indices
	 * rather than table values; their Inc methods cap them at 3, 2, 7, 7, 7 and 3.
	 */
	public int zoom_index;
	public int Infrared_index;
	public int brightness_index;
	public int contrast_index;
	public int saturation_index;
	public int flipmirror_index;
	public int Scroll_start_position;
	private int Scroll_position;

	static final int NONE =0;
	static final int DRAG=1;
	static final int ZOOM=2;
	/**
	 * Gesture state for onTouch: DRAG after one finger goes down, ZOOM once a second finger is
	 * more than 10 px away, NONE after a second finger lifts.
	 */
	int mode=NONE;

	/**
	 * start is the first finger's down point, used both for the drag distance and for picking the
	 * edge region in IsInRect; oldDist is the finger spacing when the second finger went down, and
	 * scale the latest newDist/oldDist ratio.
	 */
	PointF start =new PointF();
	PointF mid =new PointF();
	float oldDist =1f;
	private boolean IsDraged;
	private boolean IsZoomed;
	float scale =1f,lastscale=1f;;
	public boolean reverse = true;

	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event)
	{
		// Straight-line distance between pointers 0 and 1, so the event must carry at least two
		// pointers; pointers at (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	private void midPoint(PointF point, MotionEvent event)
	{
		// Averages the first two pointers and writes the result into the caller's point, e.g.
		// (0,0) and (30,40) give (15,20).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Attaches click handlers; it dereferences devinfo, buttonOption, the listener objects and all
	 * five mGLView entries, so onCreate calls it only after creating them.
	 */
	private void main_button_set()
	{	
        devinfo[0].button.setOnClickListener (new View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        		// Flips mQuad.reverse on the large view's renderer and raises mustInit, as
        		// setVoutSize does after a size change; the two branches differ only in the value
        		// written.
        		if(!mVout[4].mQuad.reverse){
        			mVout[4].mQuad.reverse = true;
        			mVout[4].mustInit = true;
        			System.out.println("mVout[4].mQuad.reverse is " +	mVout[4].mQuad.reverse);
        		} 
        		else{
        			mVout[4].mQuad.reverse = false;
        			System.out.println("mVout[4].mQuad.reverse is " +	mVout[4].mQuad.reverse);
        			mVout[4].mustInit = true;
        		}
        	}
        });
        
        buttonOption.setOnClickListener (new View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        		int idx = mRenderManager.curIdx;
        		// The Wi-Fi dialog opens only while the current slot's stream runs, since sendUDC
        		// discards commands for an idle slot.
        		if(mRenderManager.native_working[idx] == true)
        		{
        			final AlertDialog dlg = new AlertDialog.Builder(wificam.this).create();    
        			dlg.setTitle("WIFI");
        			LayoutInflater inflater = LayoutInflater.from(wificam.this);
        	        final View testView = inflater.inflate(R.layout.setwifi, null);    
        	        dlg.setView(testView); // 添加布局文件到 Dialog 空间 
        	        newSSIDText = (EditText)testView.findViewById(R.id.SSIDName); 
        	        newPasswordText = (EditText)testView.findViewById(R.id.passwordText); 
        	        buttonsave= (Button) testView.findViewById(R.id.button1);
        			buttoncancell= (Button) testView.findViewById(R.id.button2);
        			
        			
        	        buttonsave.setOnClickListener (new View.OnClickListener()
        	        {
        	        	public void onClick(View view) 
        	        	{
        	        		// Both fields are trimmed; the SSID must be 1–16 characters and the
        	        		// password 8–16, otherwise the offending field gets focus and the
        	        		// dialog stays open.
        	        		currentSSID = newSSIDText.getText().toString().trim();
        	        		currentPassword = newPasswordText.getText().toString().trim();
        	        		int SSIDlength = currentSSID.length();
        	        		int passwordLength = currentPassword.length();
        	        		
        	        	
        	        		if(newSSIDText.getText().toString().trim().equals("") || SSIDlength>16){
        	        			newSSIDText.requestFocus();
        	        		}
        	        		else if(passwordLength<8 || passwordLength>16){
        	        			newPasswordText.requestFocus();
        	        		}
        	        		else
        	        		{
        	        			// Lengths are written as lowercase hex without padding, so 9
        	        			// becomes "9" and 16 becomes "10".
        	        			String SSIDHex = Integer.toHexString(SSIDlength);	        	        		           	        		
        	        			String passwordHex = Integer.toHexString(passwordLength);
			        	        String strcmd = "";
			        	        
			        	        // The prefix loses one zero when its length is 16, which keeps
			        	        // prefix plus hex length at eight characters: a 9-character SSID
			        	        // gives "04000009" and a 16-character one "04000010". Validation
			        	        // above limits both lengths to at most 16, so one of the four
			        	        // branches always matches.
			        	        if(SSIDlength<16 && passwordLength<16){
			        	        	strcmd = "0400000"+SSIDHex+"SSID"+currentSSID+"0800000"+passwordHex+"PASSWORD"+currentPassword;
			        	        }
        	        			else if(SSIDlength==16 && passwordLength<16){
        	        				strcmd = "040000"+SSIDHex+"SSID"+currentSSID+"0800000"+passwordHex+"PASSWORD"+currentPassword;       		        	        		
        	        			}
        	        			else if(SSIDlength<16 && passwordLength==16){
        	        				strcmd = "0400000"+SSIDHex+"SSID"+currentSSID+"080000"+passwordHex+"PASSWORD"+currentPassword;       		        	        		
        	        			}
        	        			else if(SSIDlength==16 && passwordLength==16){
        	        				strcmd = "040000"+SSIDHex+"SSID"+currentSSID+"080000"+passwordHex+"PASSWORD"+currentPassword;       		        	        		
        	        			}
			        	        // Encoded with the platform default charset and sent to the
			        	        // current slot; the dialog closes whether or not a stream is still
			        	        // running at that moment.
			        	        byte[] bytecmd = strcmd.getBytes();
			        	        sendUDC(bytecmd,bytecmd.length);	        	        	
			        	        dlg.dismiss();
        	            	}
        	        	}
        	        });
        	        
        			buttoncancell.setOnClickListener (new View.OnClickListener()
        			{
        				public void onClick(View view) {
        					dlg.cancel();
        				}
        			});
        			dlg.show();
        		}
        	}
        });
        
        findViewById(R.id.buttonRecord).setOnClickListener(recordLis);
        findViewById(R.id.buttonMode).setOnClickListener(dispmodeLis);
        // Only raises a flag; the next frame delivered to GL10displayCallback writes the PNG and
        // clears it.
        findViewById(R.id.buttonSnapshot).setOnClickListener (new View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        		mVout[0].hasSnapshot = true;
        	}
        });
        
        for (int i = 0; i < 5; ++i)
        	mGLView[i].setOnClickListener(surfLis);
	}

	/**
	 * Starts the command, merges stderr into stdout and reads the combined output in 1024-byte
	 * chunks until end of stream, decoding each chunk separately with the default charset. Any
	 * exception is printed and the text read so far, possibly empty, is returned, so the result is
	 * never null.
	 */
	public String cmdExecute(String[] cmd, String workdirectory) 
	{
        String result = "";
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd);
            if (workdirectory != null)
                builder.directory(new File(workdirectory)); 
             
            builder.redirectErrorStream(true);
            Process process = builder.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            int len;
            while((len = in.read(re)) != -1)
                result = result + new String(re, 0, len);
            in.close();
        } catch (Exception ex) {
             ex.printStackTrace();
        }
        return result;
    }
	public static int getSDKVersionNumber()
	{ 
	    int sdkVersion; 
	    try { 
	        // Build.VERSION.SDK holds the API level as a string; a non-numeric value yields 0,
	        // which onCreate treats as an old platform.
	        sdkVersion = Integer.valueOf(Build.VERSION.SDK); 
	    } catch (NumberFormatException e) { 
	        sdkVersion = 0; 
	    } 
	    
	    return sdkVersion; 
	}
	/**
	 * Set at the start of onCreate and returned by getActivityContext; it is null until the first
	 * onCreate.
	 */
	private static wificam sInstance;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{                                                                              
		Log.d("ov780wifi", "Decoder onCreate");
        super.onCreate(savedInstanceState);
        sInstance = this;

        // The CPU details are only printed; nothing below branches on them.
        String CPUInfo = getCPUInfo();
        System.out.println("cpuInfo is\n"+CPUInfo);

        if(CPUInfo.toLowerCase().indexOf(" neon")!=-1)
        	System.out.println("CPU is neon");
        else
        	System.out.println("cpu is noneon");
        
        if(CPUInfo.toLowerCase().indexOf("armv6")!=-1)
        	System.out.println("CPU is ARMv6");
        else
        	System.out.println("cpu is ARMv7");
        
        // Window features must be requested before setContentView, so these calls stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
        
        // Sensor landscape exists from API 9 on, so older or unparseable levels get fixed
        // landscape.
        if(getSDKVersionNumber()<9)
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	else 
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	
    	setContentView(R.layout.main); 
        
    	//open wifi or wifiAP manually
    	WifiManager mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
    	// Recorded so WifiRestore knows whether Wi-Fi was on before this activity ran.
    	IsWifiEnabled = mWifiManager.isWifiEnabled();
    	
    	if(!IsWifiEnabled){
    		Log.d("ov780wifi", "WIFI disabled, set to AP mode");
    		WifiConfiguration config = new WifiConfiguration(); 
    		config.SSID = "ComNet";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN); 
			WifiApManager wapm = new WifiApManager(this);
			// The modulo folds a state reported as 11 onto 1, so both count as disabled. When
			// disabled, the hotspot is switched on with an open network and IsWifiApEnabled stays
			// false, which later lets WifiRestore switch it off. Any other state, including 4 from
			// a failed reflective call, counts as already on and is left alone.
			if(wapm.getWifiApState() % 10 == WIFI_AP_STATE_DISABLED){
				wapm.setWifiApEnabled(config, true);
				IsWifiApEnabled = false;
			}
			else{
				IsWifiApEnabled = true;
			}
    	}
    	else{
    		System.out.println("wifi is opened");
    	}
    	
    	 
        mRenderManager = new RenderManager();
        for(int i = 0; i < 4; i++){
        	mRenderManager.IsRecording[i] = false;
        	mRenderManager.native_working[i] = false;
        }
        
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume and brightness at start-up; the 0–255 system setting is scaled to the 0–1 window
        // range, so 128 becomes about 0.502.
        startVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
        ContentResolver resolver = getContentResolver();
        startAutoBright =  isAutoBrightness(resolver);
        startBrightness = getScreenBrightness(this) * (1 / 255f);
        
        tempBrightness = startBrightness;      
        
        m_Scroll = (ScrollView)findViewById(R.id.ScrollView1);
        
        Intent myintent = new Intent(this, Broadcast.class);
        myintent.putExtra("alertmode", "0"); 			 
        startService(myintent);

        // Eight device entries: entry 0 is tied to the main view button and the DEV0 label,
        // entries 1–7 to the DEV1–DEV7 list rows.
        devinfo = new DevInfo[8];
        
        for ( int i = 0; i < 8; ++i) {
        	devinfo[i] = new DevInfo();
        	devinfo[i].online = 0;
        }
       
        devinfo[0].button = (Button)findViewById(R.id.buttonView);
        devinfo[1].button = (Button)findViewById(R.id.DEV1start);
        devinfo[2].button = (Button)findViewById(R.id.DEV2start);
        devinfo[3].button = (Button)findViewById(R.id.DEV3start);
        devinfo[4].button = (Button)findViewById(R.id.DEV4start);
        devinfo[5].button = (Button)findViewById(R.id.DEV5start);
        devinfo[6].button = (Button)findViewById(R.id.DEV6start);
        devinfo[7].button = (Button)findViewById(R.id.DEV7start);
        devinfo[0].textview = (TextView)findViewById(R.id.DEV0text);
        devinfo[1].textview = (TextView)findViewById(R.id.DEV1text);
        devinfo[2].textview = (TextView)findViewById(R.id.DEV2text);
        devinfo[3].textview = (TextView)findViewById(R.id.DEV3text);
        devinfo[4].textview = (TextView)findViewById(R.id.DEV4text);
        devinfo[5].textview = (TextView)findViewById(R.id.DEV5text);
        devinfo[6].textview = (TextView)findViewById(R.id.DEV6text);
        devinfo[7].textview = (TextView)findViewById(R.id.DEV7text);
        
        // Hides the device list; devinfo must be filled first because ShowCtrl2 touches its
        // buttons and labels.
        ShowCtrl2(false);
		
		receiver = new infoReceiver();
        filter = new IntentFilter();
        filter.addAction("com.example.OV780wifi.devbd");
        // Each broadcast with this action adds or refreshes a devinfo entry through infoReceiver.
        registerReceiver(receiver, filter);

        mGLView[0] = (GLSurfaceView)findViewById(R.id.surface_view);
        mGLView[1] = (GLSurfaceView)findViewById(R.id.surface_view1);
        mGLView[2] = (GLSurfaceView)findViewById(R.id.surface_view2);
        mGLView[3] = (GLSurfaceView)findViewById(R.id.surface_view3);
        mGLView[4] = (GLSurfaceView)findViewById(R.id.single_view);
        // Each view gets this activity as touch listener and its own Vout renderer. setRenderMode
        // is allowed only after setRenderer, and with RENDERMODE_WHEN_DIRTY a view redraws only
        // when GL10displayCallback calls requestRender.
        for(int i = 0; i < 5; i++)
        {
            mGLView[i].setOnTouchListener(this);
            mVout[i] = new Vout(this);
        	mGLView[i].setRenderer(mVout[i]);
        	mGLView[i].setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        
        // The large view starts hidden; doSwitch at the end of onCreate shows it.
        mGLView[4].setVisibility(View.INVISIBLE);
    
        mAout = new Aout();
        
        buttonOption = (Button)findViewById(R.id.buttonOption);
        control = findViewById(R.id.control);
        
        reclogoButton[0] = (Button)findViewById(R.id.buttonrecLogo);
	    reclogoButton[1] = (Button)findViewById(R.id.buttonrecLogo1); 
	    reclogoButton[2] = (Button)findViewById(R.id.buttonrecLogo2);
	    reclogoButton[3] = (Button)findViewById(R.id.buttonrecLogo3);
        
        rectime[0] = (TextView)findViewById(R.id.rectime);
        rectime[1] = (TextView)findViewById(R.id.rectime1);
        rectime[2] = (TextView)findViewById(R.id.rectime2);
        rectime[3] = (TextView)findViewById(R.id.rectime3);
        
        updateLis = new updateListener();
        surfLis = new surfaceListener();
        dispmodeLis = new ChangeDispMode();
        recordLis = new RecListener();
        
        mVout[4].mQuad.reverse = false;
        // Runs after every view and listener above exists, since the handlers it installs read
        // them.
        main_button_set();
        
        // No slot records yet and LayoutMode is 0, so this hides each slot's own logo and clears
        // its time label.
        for(int i=0;i<4;i++)
        	ShowRecLogo(i);
        
        m_Scroll.setOnTouchListener(new View.OnTouchListener()
        {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) 
        	{
        		// Keeps the scroll offset at finger down, then hands the event to the ScrollView
        		// itself and consumes it.
        		if(event.getAction() == MotionEvent.ACTION_DOWN)
        			Scroll_start_position = m_Scroll.getScrollY();
        		m_Scroll.onTouchEvent(event);
        		
        		return true;
        	}
        });
       
        
        // These stay disabled until a timer tick sees device 0 online.
        buttonOption.setEnabled(false);
        devinfo[0].button.setEnabled(false);

        // Created in onCreate, so handleMessage runs on the main thread; the TimerTask below runs
        // on the timer's own thread and only posts message 1 here, which keeps the per-tick view
        // and native calls on the main thread.
        final Handler upstatus_handler = new Handler()
        {
        	public void handleMessage(Message msg) 
        	{
        		switch (msg.what)
        		{    
        		case 1:
        			// Per slot, each tick refreshes status, advances the recording clock and tests
        			// for link loss. The decoding start and button enabling inside the loop do not
        			// depend on i, so they repeat four times per tick.
        			for(int i = 0;i < 4; ++i)
        			{
        				updateStatus(i);
        				updateRectime(i);
        				CheckLinkLost(i);
        				
        				// checkonline sets devinfo[0].online to 10 and then lowers it to 9 on
        				// every tick, so from the second tick on this test holds, and whenever
        				// working is false devBeginDecoding is tried again.
        				if(working == false && devinfo[0].online > 0)
        				{
        					devBeginDecoding();
        				}
        				if(devinfo[0].online > 0){
        					buttonOption.setEnabled(true);
        					devinfo[0].button.setEnabled(true);
        				}
        				else{
        					devinfo[0].button.setEnabled(false);
        					buttonOption.setEnabled(false);
        				}
        			}
        			// Runs after the per-slot loop, so the online tests above see values from the
        			// previous tick.
        			checkonline();

            		if(timeout>0)
            			timeout--;	
            		break;
        		}
            	super.handleMessage(msg);
        	}
        };
        upstatus_timer = new Timer();
        upstatus_timertask = new TimerTask() 
        {
        	public void run() {
        		Message message = new Message();
        		message.what = 1;
        		upstatus_handler.sendMessage(message);
        	}
        };
        // First tick after one second, then one every second.
        upstatus_timer.schedule(upstatus_timertask, 1000, 1000); 
        
        // LayoutMode is still 0 and no slot is running here, so this skips its waits and only
        // hides the grid, shows the large view and sets LayoutMode to 1.
        doSwitch();
    }  
	
    /**
     * Binds waiting devices to the current slot curIdx. For each device with an address that is
     * not yet rendering, any device already on that slot is released (address cleared, online
     * reset to 10). The slot is then stopped and reinitialised, its settings are reset and pushed,
     * and the new stream starts. With two waiting devices the second releases the first, so the
     * last one ends up on the slot.
     */
    public void devBeginDecoding()
    {
    	int idx = mRenderManager.curIdx;
    	Log.d("ov780wifi", "devBeginDecoding idx:" + idx);
    	for (int devIdx = 0; devIdx < 8; ++devIdx)
    	{
    		if ((devinfo[devIdx].ipaddr != null) && (devinfo[devIdx].IsOnRender == false))
    		{
    			for (int j = 0; j < 8; ++j)
    			{
    				if ((devinfo[j].IsOnRender == true) && (devinfo[j].RenderIdx == idx))
    				{
    					devinfo[j].ipaddr = null;
            			devinfo[j].online = 10;
                		devinfo[j].IsOnRender = false;
                		devinfo[j].RenderIdx = -1;
    				}
    			}
    			endDecoding(idx);
    			nativeInit2(idx);
    			
    			// Grid layout uses 320x240 at 10 fps and bitrate 512; single layout uses 640x240
    			// at 20 fps and 2048, read from the tables by these indices.
    			if(mRenderManager.LayoutMode == 0){
    				res_index = 0;
    				frmrate_index = 2;
    				bitrate_index = 2;
    			}
    			else{
    				res_index = 1;
    				frmrate_index = 4;
    				bitrate_index = 6;
    			}
    			
    			zoom_index = 0;
    			Infrared_index = 0;
    			brightness_index = 4;
    			contrast_index = 4;
    			saturation_index = 4;
    			flipmirror_index = 3;
           		// Settings go to native code after nativeInit2 and before startDecoding, in this
           		// fixed order.
           		ResUpdate(idx);
           		FrmrateUpdate(idx);
           		BitrateUpdate(idx);
           		ZoomUpdate(idx);
           		BrightnessUpdate(idx);
           		ContrastUpdate(idx);
           		SaturationUpdate(idx);
           		FlipmirrorUpdate(idx);
    			// The binding is recorded before startDecoding so CheckLinkLost and doSwitch can
    			// find the device by RenderIdx.
    			devinfo[devIdx].IsOnRender = true;
        		devinfo[devIdx].RenderIdx = idx;
        		working = true;
        		startDecoding(devinfo[devIdx].ipaddr, idx);
    		}
    	}
    }
	
    protected void onDestroy()
    {
    	Log.d("ov780wifi", "Decoder onDestroy");
        super.onDestroy();
        // Restores Wi-Fi before System.exit ends the whole process, including the timer thread.
        WifiRestore();
        System.exit(0);
    }
    
    protected void onPause()
    {
    	Log.d("ov780wifi", "Decoder onPause");
        super.onPause();
    }
    
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    
    
    protected void onRestart()
    {
        super.onRestart();
    }
    
    
    protected void onResume()
    {
        super.onResume();
    }
  
    /**
     * Acts only when Wi-Fi was off and onCreate found the hotspot disabled, that is, when onCreate
     * itself tried to switch the hotspot on; it then switches it off with the same configuration.
     */
    public void WifiRestore(){
    	if(!IsWifiEnabled && !IsWifiApEnabled){
    		WifiConfiguration config = new WifiConfiguration(); 
    		config.SSID = "ComNet";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN); 
			WifiApManager wapm = new WifiApManager  (this);
			wapm.setWifiApEnabled(config, false);
    	}
    }

    public static wificam 
    getActivityContext()
    {
        return sInstance;
    }

	private native int nativeUpdate();
    private native void nativeInit();
	private native void nativeSetRes(int width, int height);
	private native void nativeSetFrmrate(int frmrate);
	private native void nativeSetBitrate(int bitrate);
	private native void nativeSetZoom(int zoom);
	private native void nativeSetBrightness(int brightness);
	private native void nativeSetContrast(int contrast);
	private native void nativeSetSaturation(int saturation);
	private native void nativeSetFlipmirror(int flipmirror);
	private native void nativeStart(String str); 
	private native void nativeExit();
	private native int nativeStringChanged();
	private native String nativeGetString();
	private native int nativelinklost();
	
	private native void localsavestart(String path);
	private native void localsavestop();
	
	/**
	 * The native methods ending in 2 take a view slot 0–3, matching the indices of mVout, mGLView
	 * and RenderManager's arrays.
	 */
	private native void nativeInit2(int idx);
	private native void nativeSetRes2(int width, int height, int idx);
	private native void nativeSetFrmrate2(int frmrate, int idx);
	private native void nativeSetBitrate2(int bitrate, int idx);
	private native void nativeSetZoom2(int zoom, int idx);
	private native void nativeSetInfrared2(int Infrared, int idx);
	private native void nativeSetBrightness2(int brightness, int idx);
	private native void nativeSetContrast2(int contrast, int idx);
	private native void nativeSetSaturation2(int saturation, int idx);
	private native void nativeSetFlipmirror2(int flipmirror, int idx);
	private native void nativeStart2(String str, int idx); 
	private native void nativeExit2(int idx);
	private native int nativelinklost2(int idx);
	private native int nativeStringChanged2(int idx);
	private native String nativeGetString2(int idx);
	private native void localsavestart2(String path, int idx);
	private native void localsavestop2(int idx);
	
	private native void nativeUDC2(byte[] data, int length, int idx);
	
	/**
	 * Sends the current table entry to the given slot; devBeginDecoding and doSwitch call the
	 * Update methods with an explicit slot.
	 */
	public void ResUpdate(int idx)
	{
		nativeSetRes2(res_array[res_index][0], res_array[res_index][1], idx);
	}
	/**
	 * Each Dec/Inc pair steps its index by one inside its range and pushes the new value to the
	 * current slot only; at either end it does nothing, so no update is sent.
	 */
	public void ResDec(){
		if(res_index>0){
			res_index--;
			ResUpdate(mRenderManager.curIdx);
		}
	}
	public void ResInc(){
		if(res_index<res_array.length-1){
			res_index++;
			ResUpdate(mRenderManager.curIdx);
		}
	}
	public void FrmrateUpdate(int idx)
	{
		nativeSetFrmrate2(frmrate_array[frmrate_index], idx);
	}
	public void FrmrateDec()
	{
		if(frmrate_index>0){
			frmrate_index--;
			FrmrateUpdate(mRenderManager.curIdx);
		}
	}
	public void FrmrateInc()
	{
		if(frmrate_index < frmrate_array.length-1){
			frmrate_index++;
			FrmrateUpdate(mRenderManager.curIdx);
		}
	}
	public void BitrateUpdate(int idx)
	{
		nativeSetBitrate2(bitrate_array[bitrate_index], idx);
	}
	public void BitrateDec(){
		if(bitrate_index>0){
			bitrate_index--;
			BitrateUpdate(mRenderManager.curIdx);
		}
	}
	public void BitrateInc(){
		if(bitrate_index<bitrate_array.length-1){
			bitrate_index++;
			BitrateUpdate(mRenderManager.curIdx);
		}
	}
	public void ZoomUpdate(int idx)
	{
		nativeSetZoom2(zoom_index,idx);
	}
	public void ZoomDec(){
		if(zoom_index>0){
			zoom_index--;
			ZoomUpdate(mRenderManager.curIdx);
		}
	}
	public void ZoomInc(){
		if(zoom_index<3){
			zoom_index++;
			ZoomUpdate(mRenderManager.curIdx);
		}
	}
	public void InfraredUpdate(int idx)
	{
		nativeSetInfrared2(Infrared_index,idx);
	}
	public void InfraredDec(){
		if(Infrared_index>0){
			Infrared_index--;
			InfraredUpdate(mRenderManager.curIdx);
		}
	}
	public void InfraredInc(){
		// Infrared stops at 2, one below zoom and flip/mirror.
		if(Infrared_index<2){
			Infrared_index++;
			InfraredUpdate(mRenderManager.curIdx);
		}
	}
	public void BrightnessUpdate(int idx)
	{
		nativeSetBrightness2(brightness_index,idx);
	}
	public void BrightnessDec(){
		if(brightness_index>0){
			brightness_index--;
			BrightnessUpdate(mRenderManager.curIdx);
		}
	}
	public void BrightnessInc(){
		if(brightness_index<7){
			brightness_index++;
			BrightnessUpdate(mRenderManager.curIdx);
		}
	}
	public void ContrastUpdate(int idx)
	{
		nativeSetContrast2(contrast_index,idx);
	}
	public void ContrastDec(){
		if(contrast_index>0){
			contrast_index--;
			ContrastUpdate(mRenderManager.curIdx);
		}
	}
	public void ContrastInc(){
		if(contrast_index<7){
			contrast_index++;
			ContrastUpdate(mRenderManager.curIdx);
		}
	}
	public void SaturationUpdate(int idx)
	{
		nativeSetSaturation2(saturation_index,idx);
	}
	public void SaturationDec(){
		if(saturation_index>0){
			saturation_index--;
			SaturationUpdate(mRenderManager.curIdx);
		}
	}
	public void SaturationInc(){
		if(saturation_index<7){
			saturation_index++;
			SaturationUpdate(mRenderManager.curIdx);
		}
	}
	public void FlipmirrorUpdate(int idx)
	{
		nativeSetFlipmirror2(flipmirror_index ,idx);
	}
	public void FlipmirrorDec(){
		if(flipmirror_index>0){
			flipmirror_index--;
			FlipmirrorUpdate(mRenderManager.curIdx);
		}
	}
	public void FlipmirrorInc(){
		if(flipmirror_index<3){
			flipmirror_index++;
			FlipmirrorUpdate(mRenderManager.curIdx);
		}
	}	
	private Aout mAout;
	/**
	 * One audio output serves all slots: the first call opens it and sets audioInited, and later
	 * calls do nothing until closeAout releases it; idx plays no part in opening.
	 */
	public void initAout(int sampleRateInHz, int channels, int samples, int idx) {
		Log.d("ov780wifi", "Opening the java audio output");
		if(!mRenderManager.audioInited){
			Log.d("ov780wifi", "audio init");
			mAout.init(sampleRateInHz, channels, samples);
			mRenderManager.audioInited = true;
		}
		else{
			Log.d("ov780wifi", "audio inited, do nothing");	
		}
	} 
	/**
	 * Only the slot chosen as audio source is played; buffers from other slots are dropped.
	 * startDecoding makes the newest stream the source and endDecoding passes it on.
	 */
	public void playAudio(byte[] audioData, int bufferSize, int nbSamples, int idx) {
		if(idx == mRenderManager.audioIdx)
			mAout.playBuffer(audioData, bufferSize, nbSamples);
	}
	/**
	 * Releases the output only while exactly one render is counted; with more, the output stays
	 * open for the others.
	 */
	public void closeAout(int idx) {
		Log.d("ov780wifi", "Closing the java audio output");
		if(mRenderManager.totalRenderNum == 1){
			Log.d("ov780wifi", "audio deinit");
			mAout.release();
			mRenderManager.audioInited = false;
		}
		else{
			Log.d("ov780wifi", "more than one are rendering, do nothing");
		}
	}
	
	/**
	 * Ages the device list once per tick. Entry 0 is rebuilt from the saved ipaddr preference each
	 * time with online 10, and the count is reset to 1, so the walk covers entries 0 and 1. An
	 * entry whose countdown reached 0 is removed by shifting later entries up, the last row is
	 * reset and its slot stopped; other entries lose one. A broadcast entry that is not rendering
	 * and is not heard again is removed on the eleventh tick.
	 */
	public void checkonline()
	{

        // Falls back to a fixed address when no ipaddr preference is stored.
        devinfo[0].ipaddr = getSharedPreferences("wificam", MODE_PRIVATE).getString("ipaddr", "192.168.2.103");
        devinfo[0].name = "WIFICAM";
        devinfo[0].avol = 0;
        devinfo[0].online = 10;
        presentTotalCameraNum = 1;
        devinfo[0].textview.setText(devinfo[0].ipaddr);
        
		for(int i = 0; i <= presentTotalCameraNum; ++i)
        {
            if(devinfo[i].online <= 0)
            {
            	for(int j = i; j <= presentTotalCameraNum; ++j)
            	{
            		// Copies from j+1, so removing entry i moves every later entry one row up
            		// together with its label text.
            		devinfo[j].avol = devinfo[j + 1].avol;
            		devinfo[j].name = devinfo[j + 1].name;
            		devinfo[j].ipaddr = devinfo[j + 1].ipaddr;
            		devinfo[j].online = devinfo[j + 1].online;
            		devinfo[j].IsOnRender = devinfo[j + 1].IsOnRender;
            		devinfo[j].RenderIdx = devinfo[j + 1].RenderIdx;
            		devinfo[j].textview.setText(devinfo[j + 1].textview.getText());
            	}
            	devinfo[presentTotalCameraNum].button.setBackgroundResource(R.drawable.button_webcam_unconnect);
            	// The count doubles as the slot index here, so the slot numbered like the vacated
            	// last row is stopped.
            	endDecoding(presentTotalCameraNum);
                working = false;
            	devinfo[presentTotalCameraNum].textview.setText("DEV"+  presentTotalCameraNum);
            	Log.d("ov780wifi", "setBackgroundResource .webcam1");
                presentTotalCameraNum--;
            }
            else
            {
        		devinfo[i].online--;
        		Log.d("ov780wifi", "devinfo[0].online");
        		// An entry that is being rendered never times out here; CheckLinkLost is what
        		// frees it.
        		if(devinfo[i].IsOnRender) 
        			devinfo[i].online = 10;
            	}
	    }
	}
	/**
	 * Stops a running slot whose native side reports a lost link and frees the first device bound
	 * to it, clearing its address so a later broadcast can add it again. If no device is bound to
	 * the slot, nothing changes and the slot stays marked running.
	 */
	public void CheckLinkLost(int idx)
	{
		if(mRenderManager.native_working[idx] && (nativelinklost2(idx) != 0))
		{
			for(int j = 0; j < 8; ++j)
    		{
    			if(devinfo[j].RenderIdx == idx)
    			{
    				devinfo[j].button.setBackgroundResource(R.drawable.button_webcam_connect);
    				endDecoding(idx);
    				devinfo[j].ipaddr = null;
        			devinfo[j].online = 10;
            		devinfo[j].IsOnRender = false;
            		devinfo[j].RenderIdx = -1;
            		break;
    			}
    		}
		}
	}
	/**
	 * Stores the frame size for a slot and raises mustInit. In single layout the size is copied to
	 * the large view for any slot, which is what doSwitch's return-to-grid wait reads on view 4.
	 */
	public void setVoutSize(int frameWidth, int frameHeight, int idx)
	{
		mVout[idx].frameWidth  = frameWidth;
		mVout[idx].frameHeight = frameHeight;
		mVout[idx].mustInit = true;
	
		if(mRenderManager.LayoutMode == 1){
			mVout[4].frameWidth  = frameWidth;
			mVout[4].frameHeight = frameHeight;
			mVout[4].mustInit = true;
		}
	}
	/**
	 * Keeps a reference to the frame for the slot's renderer and asks its view to redraw; in
	 * single layout the current slot's frame also feeds view 4. A pending snapshot is written
	 * first, from view 0's latest frame, whichever slot delivered this one.
	 */
	public void GL10displayCallback(byte[] image, int idx)
	{
		mVout[idx].image = image;
		mVout[idx].hasReceivedFrame = true;
		
		if (mVout[0].hasSnapshot) 
		{
			System.out.println("-----------hassnapshotshot------");
		    
		    // rgb has one entry per byte; pixels fill its first half, and createBitmap reads
		    // 640x240 = 153600 entries, so the frame needs at least 153600 bytes.
		    int[] rgb = new int[mVout[0].image.length];
			int j=0,r,g,b,r5,g6,b5;
			
			// Pixels are RGB565 with the low byte first; the 5- and 6-bit channels are widened by
			// repeating their top bits. Bytes 0x1F,0xF8 give 0xF81F, so r5 31, g6 0, b5 31 and the
			// pixel 0xFFFF00FF.
			for (int i = 0; i < mVout[0].image.length - 1; i += 2) 
			{
				int rgb565 = (mVout[0].image[i] & 0xff);
				rgb565 = rgb565 | (mVout[0].image[i + 1] & 0xff) << 8;
				b5 = rgb565 & 0x1f;
				g6 = (rgb565 >> 5) & 0x3f;
				r5 = (rgb565 >> 11) & 0x1f;
				b = (b5 << 3) | (b5 >> 2);
				g = (g6 << 2) | (g6 >> 4);
				r = (r5 << 3) | (r5 >> 2);
				rgb[j++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
			Bitmap localBitmap = Bitmap.createBitmap(rgb, 640, 240, Bitmap.Config.ARGB_8888);
	    	try{
	    		Calendar c=Calendar.getInstance();
				mYear=c.get(Calendar.YEAR);
				mMonth=c.get(Calendar.MONTH)+1;
				mDay=c.get(Calendar.DAY_OF_MONTH);
				mHour=c.get(Calendar.HOUR_OF_DAY);
				mMinute=c.get(Calendar.MINUTE);
				mSecond=c.get(Calendar.SECOND);
				StringBuilder sb = new StringBuilder();
				// The name is /DCIM/YYYY-MM-DD_HH-MM-SS.png under external storage, each field
				// below 10 padded with a leading zero, e.g. month 3 as 03.
				sb.append("/DCIM/").append(mYear).append("-");
				if(mMonth<10)
				sb.append(0);
				sb.append(mMonth).append("-");
				if(mDay<10)
				sb.append(0);
				sb.append(mDay).append("_");
				if(mHour<10)
				sb.append(0);
				sb.append(mHour).append("-");
				if(mMinute<10)
				sb.append(0);
				sb.append(mMinute).append("-");
				if(mSecond < 10)
				sb.append(0);
				sb.append(mSecond).append(".png");
				File f=new File(Environment.getExternalStorageDirectory() + sb.toString());
	    		f.createNewFile();
	    		FileOutputStream fos =new FileOutputStream(f);
	    		localBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    		try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}catch(FileNotFoundException e){
	    		e.printStackTrace();
	    	}catch(IOException e){
	    		e.printStackTrace();
	    	};
	    	mVout[0].hasSnapshot = false;
	    }
	 
		// The view renders only on request because of RENDERMODE_WHEN_DIRTY.
		mGLView[idx].requestRender();
		if(mRenderManager.LayoutMode == 1 && mRenderManager.curIdx == idx){
			mVout[4].image = image;
			mVout[4].hasReceivedFrame = true;
			mGLView[4].requestRender();
		}	
	}
	public void usr_ack_handler_cb(byte[] usrdata, int length)
	{
		Log.d("ov780wifi", "user ack handler called");
	}
	/**
	 * A null address is only logged. Otherwise the render count grows, and this slot becomes the
	 * audio source and is marked running before nativeStart2. endDecoding undoes each of these
	 * steps, so the two must stay paired.
	 */
	public void startDecoding(String ipaddr, int idx)
	{
		Log.d("ov780wifi", "Decoder startDecoding ipaddr:" + ipaddr + "  idx:" + idx);
		if(ipaddr == null)
			Log.e("ov780wifi", "Decoding ipaddr empty");
		else{
			mRenderManager.totalRenderNum++;
			mRenderManager.audioIdx = idx;
			mRenderManager.native_working[idx] = true;			
			nativeStart2(ipaddr, idx);
		}
	}
	/**
	 * Stopping an idle slot does nothing, so callers may stop slots without checking. For a
	 * running slot, recording is stopped first, then the native stream, and the count and flag are
	 * lowered. If the slot held audio, the lowest running slot takes it, or -1 when none runs:
	 * with slots 0 and 2 running and audio on 2, ending 2 moves audio to 0.
	 */
	public void endDecoding(int idx)
	{
		Log.d("ov780wifi", "endDecoding  idx:" + idx);
		if(mRenderManager.native_working[idx] == false){
			Log.d("ov780wifi", "native not working, do nothing in endDecoding");
		}
		else
		{
			if(mRenderManager.IsRecording[idx])
			{
				localsavestop2(idx);
				mRenderManager.IsRecording[idx] = false;
				ShowRecLogo(idx);
			}
		    nativeExit2(idx);
			mRenderManager.totalRenderNum--;
		    mRenderManager.native_working[idx] = false;
		   
		    if(mRenderManager.audioIdx == idx)
		    {
		    	int i;
		    	for(i = 0;i < 4; i++){
		    		if(mRenderManager.native_working[i]){
		    			mRenderManager.audioIdx = i;
		    			break;
		    		}	
		    	}
		    	if(i == 4)
		    		mRenderManager.audioIdx = -1;	
		    }
		    updateStatus(idx);
		}
	}
	public void updateStatus(int idx)
	{
		// In single layout only the current slot passes through to showMessage.
		if(mRenderManager.LayoutMode == 1)
		{
			if(idx != mRenderManager.curIdx)
				return;
		}
		showMessage();
	}
	public void showMessage()
	{
	}
	/**
	 * Cycles the display mode of the current slot's renderer, or of view 4 in single layout, and
	 * only while that slot runs. Values go 0, 1, 2, then back to 0, and mode 3, set by pinch zoom,
	 * returns to 0. Both checks are needed: the first handles 3 and the second catches the step
	 * from 2.
	 */
	public void changeDispMode()
	{
		int idx = mRenderManager.curIdx;
		if(mRenderManager.native_working[idx])
		{
			if(mRenderManager.LayoutMode == 1)
				idx = 4;
			
			if(mVout[idx].dispmode == 3) mVout[idx].dispmode = 0; 
			else mVout[idx].dispmode ++;
			
			if(mVout[idx].dispmode == 3) mVout[idx].dispmode = 0;
			mVout[idx].chgdispmode = true;
		}
	}
	
    public void ShowCtrl(boolean lIsShow)
	{
		if(lIsShow)
			control.setVisibility(View.VISIBLE);
		else
			control.setVisibility(View.GONE);
	}
    /**
     * Shows or hides the device list; entry 0 only has its label switched and its button stays as
     * it is.
     */
    public void ShowCtrl2(boolean lIsShow)
	{
		if(lIsShow)
		{
			m_Scroll.setVisibility(View.VISIBLE);
			
			devinfo[0].textview.setVisibility(View.VISIBLE);
			
			devinfo[1].button.setVisibility(View.VISIBLE);
			devinfo[1].textview.setVisibility(View.VISIBLE);
			devinfo[2].button.setVisibility(View.VISIBLE);
			devinfo[2].textview.setVisibility(View.VISIBLE);
			devinfo[3].button.setVisibility(View.VISIBLE);
			devinfo[3].textview.setVisibility(View.VISIBLE);
			devinfo[4].button.setVisibility(View.VISIBLE);
			devinfo[4].textview.setVisibility(View.VISIBLE);
			devinfo[5].button.setVisibility(View.VISIBLE);
			devinfo[5].textview.setVisibility(View.VISIBLE);
			devinfo[6].button.setVisibility(View.VISIBLE);
			devinfo[6].textview.setVisibility(View.VISIBLE);
			devinfo[7].button.setVisibility(View.VISIBLE);
			devinfo[7].textview.setVisibility(View.VISIBLE);
		}
		else
		{
			m_Scroll.setVisibility(View.GONE);
			
			devinfo[0].textview.setVisibility(View.GONE);
			
			devinfo[1].button.setVisibility(View.GONE);
			devinfo[1].textview.setVisibility(View.GONE);
			devinfo[2].button.setVisibility(View.GONE);
			devinfo[2].textview.setVisibility(View.GONE);
			devinfo[3].button.setVisibility(View.GONE);
			devinfo[3].textview.setVisibility(View.GONE);
			devinfo[4].button.setVisibility(View.GONE);
			devinfo[4].textview.setVisibility(View.GONE);
			devinfo[5].button.setVisibility(View.GONE);
			devinfo[5].textview.setVisibility(View.GONE);
			devinfo[6].button.setVisibility(View.GONE);
			devinfo[6].textview.setVisibility(View.GONE);
			devinfo[7].button.setVisibility(View.GONE);
			devinfo[7].textview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finds the touched view among the four grid views; if none matches, idx ends at 4, which is
	 * the large view's index in mVout and mGLView.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event)
	{
		int idx;
		for(idx = 0; idx < 4; idx++)
			if(v == mGLView[idx])
				break;
		
		// ACTION_MASK strips the pointer index bits, so second-finger events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			    start.set(event.getX(), event.getY());
			    
			    mode=DRAG;
			    // Volume and brightness at finger down are the baselines that OnVol and
			    // OnBrightness offset from.
			    currentVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			    currentBrightness = tempBrightness;
			    break;
			    
			case MotionEvent.ACTION_POINTER_DOWN:
			    oldDist=spacing(event);
			    scale=1f;
			    // Fingers closer than 10 px do not start a zoom; in both cases a drag already in
			    // progress is ended and committed.
			    if(oldDist > 10f)
			    {
				    midPoint(mid, event);
				    mode=ZOOM;
				    beginzoom(idx);
			    }
			    return OnDragEnd(idx);
			    
			case MotionEvent.ACTION_UP:
				// The gesture mode is not reset here; the next ACTION_DOWN sets it again.
				if(mode==ZOOM)
				{
					endzoom(idx);
					return true;
				}
				if(mode==DRAG)
				{
					return OnDragEnd(idx);
				}
				if(mode==NONE)
					return true;
				
				mode=NONE;
				endzoom(idx);
				return true;
				
			case MotionEvent.ACTION_POINTER_UP:
				mode=NONE;
				endzoom(idx);
				return true;
				
			case MotionEvent.ACTION_MOVE:
				if(mode==DRAG)
				{
					float x = event.getX() - start.x;
					float y = event.getY() - start.y;
					// Moves within 10 px of the start return false, so the view's own touch
					// handling, and with it its click listener, still sees a tap.
					if(FloatMath.sqrt(x*x +y*y) > 10f)
					{
						OnDrag(x, y, idx);
						return true;
					}
					else
						return false;
				}
				if(mode==ZOOM)
				{
					float newDist=spacing(event);
					if(newDist>10f)
					{
						// The scale is relative to the spacing when the second finger went down,
						// so 100 px growing to 150 px gives 1.5.
						scale=newDist/oldDist;
						zoomdisplay(scale, idx);
						return true;
					}
				}
				break;
			default:
				break;
		}
		return false;
	}
	
  //单点触摸事件处理结束,处理滑动事件结束行为   
	private boolean OnDragEnd(int idx)
	{
		// Acts only if a drag actually moved, and returns true to consume the event. The running
		// check uses the current slot in single layout and the touched slot in the grid. The end
		// action is then chosen by the region where the finger first went down.
		if(IsDraged)
		{
			IsDraged = false;
			
			if(mRenderManager.LayoutMode == 1)
			{
				if(!mRenderManager.native_working[mRenderManager.curIdx])
				{
					return true;
				}
			}
			else if(!mRenderManager.native_working[idx])
				return true;
			
			switch(IsInRect(idx))
			{
				case 0:
					OnPanEnd(idx);
					break;
				
				case 1:
					OnVolEnd();
					break;
				
				case 2:
					OnBrightnessEnd();
					break;	
			}
			return true;
		}
		
		return false;
	}
	private void OnBrightnessEnd()
	{
	}
	private void OnVolEnd()
	{
	}
	/**
	 * Folds the live pan offset into the stored one, so the next drag starts from the panned
	 * position.
	 */
	private void OnPanEnd(int idx)
	{
		mVout[idx].lastxoff += mVout[idx].mxoffset;
		mVout[idx].lastyoff += mVout[idx].myoffset;
		mVout[idx].mxoffset = 0;
		mVout[idx].myoffset = 0;
	}
	private void OnDrag(float x, float y, int idx) 	//单点触摸事件处理,处理滑动
	{
		// IsDraged is set even when the slot is idle, so OnDragEnd still resets it.
		IsDraged = true;
		
		if(mRenderManager.LayoutMode == 1)
		{
			if(!mRenderManager.native_working[mRenderManager.curIdx])
				return;
		}
		else if(!mRenderManager.native_working[idx])
			return;
		
		// The region comes from the first touch point, so a drag that starts at an edge keeps
		// adjusting volume or brightness wherever it moves.
		switch(IsInRect(idx))
		{
		case 0:
			OnPan(x, y, idx);
			break;
			
		case 1:
			OnVol(x, y);
			break;
			
		case 2:
			OnBrightness(x, y);
			break;		
		}	
	}
	/**
	 * Dragging up 500 px raises brightness by 1.0, clamped to 0.004–1: from 0.5, y = -100 gives
	 * 0.7. Only the window's brightness changes, not the system setting.
	 */
	private void OnBrightness(float x, float y)
	{
		tempBrightness = currentBrightness - y / 500;
		if(tempBrightness> 1)
		{
			tempBrightness= 1;
		}
		if(tempBrightness< 0.004)
		{
			tempBrightness= 0.004f;
		}		
		setBrightness(this, tempBrightness);
	}
	
	private void OnVol(float x, float y)
	{
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A 400 px drag spans the whole volume range, and the int cast drops the fraction: with
		// max 15 and a start of 5, y = -80 gives 5 - (-3) = 8. Flags 0 set the volume without
		// showing the system volume panel.
		tempVolume = currentVolume - (int)(y/400*maxVolume);
		if(tempVolume> maxVolume)
		{
			tempVolume = maxVolume;
		}
		if(tempVolume< 0)
		{
			tempVolume= 0;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolume, 0);
	}
	private void OnPan(float x, float y, int idx) 
	{
		// The horizontal offset is negated and the vertical one kept as is; IsPan marks the
		// renderer as panning.
		mVout[idx].mxoffset = -x;
		mVout[idx].myoffset = y;
		mVout[idx].IsPan = true;
	}
	private int IsInRect(int idx)
	{
		// The left 10% of the view's width is brightness (2), the right 10% volume (1) and the
		// rest pan (0); with width 1000, x 50 gives 2 and x 950 gives 1.
		if(start.x<0.1*mVout[idx].surfaceWidth)
			return 2;
		else if(start.x>0.9*mVout[idx].surfaceWidth)
			return 1;
		else
		return 0;
	}
	private void zoomdisplay(float zoomscale, int idx)			///////////////元素缩放显示
	{
		if(mRenderManager.LayoutMode == 1)
		{
			if(!mRenderManager.native_working[mRenderManager.curIdx])
				return;
		}
		else if(!mRenderManager.native_working[idx])
			return;
		
		lastscale = zoomscale;
		mVout[idx].zoomscale = lastscale;
		
		// Clamps the total zoom, zoomedscale times the gesture scale, to 0.5–2×bestRatio: with
		// zoomedscale 1 and bestRatio 1.2, a gesture of 3 becomes 2.4. Display mode 3 is the value
		// that changeDispMode turns back to 0.
		if(lastscale*mVout[idx].zoomedscale<0.5f)
		{
			mVout[idx].zoomscale = 0.5f/mVout[idx].zoomedscale;
		}
		if(lastscale*mVout[idx].zoomedscale>2.f*mVout[idx].bestRatio) 
		{
			mVout[idx].zoomscale = 2.f*mVout[idx].bestRatio/mVout[idx].zoomedscale;
		}
		
		mVout[idx].dispmode = 3;
		mVout[idx].chgdispmode = true;
	}
	private void beginzoom(int idx)
	{
		if(mRenderManager.LayoutMode == 1)
		{
			if(!mRenderManager.native_working[mRenderManager.curIdx])
				return;
		}
		else if(!mRenderManager.native_working[idx])
			return;
		
		lastscale = 1.f;
	}
	private void endzoom(int idx)
	{
		if(mRenderManager.LayoutMode == 1)
		{
			if(!mRenderManager.native_working[mRenderManager.curIdx])
				return;
		}
		else if(!mRenderManager.native_working[idx])
			return;
		
		// Multiplies the finished gesture into the stored zoom and resets the live factor, so
		// zoomedscale 1.5 after a gesture of 1.2 becomes 1.8.
		mVout[idx].zoomedscale *= mVout[idx].zoomscale;
		mVout[idx].zoomscale = 1f;
	}
	  
	
	/**
	 * Returns false when the setting is missing.
	 */
	public static boolean isAutoBrightness(ContentResolver aContentResolver){
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(aContentResolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {e.printStackTrace();}
		return automicBrightness;
	}


	/**
	 * Returns the system brightness setting, normally 0–255, or 0 if it cannot be read.
	 */
	public static int getScreenBrightness(Activity activity){
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {e.printStackTrace();}
		return nowBrightnessValue;
	}
	
	
    /**
     * Changes only this window's brightness and leaves the system setting untouched.
     */
    public static void setBrightness(Activity activity, float brightness){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		activity.getWindow().setAttributes(lp);
	}
    
    /**
     * Writing system settings requires the WRITE_SETTINGS permission.
     */
    public static void stopAutoBrightness(Activity activity){
		Settings.System.putInt(activity.getContentResolver(),
	Settings.System.SCREEN_BRIGHTNESS_MODE,
	Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
    
    public static void startAutoBrightness(View.OnClickListener ButtonLis, Activity activity){
		Settings.System.putInt(activity.getContentResolver(),
	Settings.System.SCREEN_BRIGHTNESS_MODE,
	Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
    
    /**
     * Per-slot decoding state shared by the activity. The arrays are indexed by slot 0–3, and
     * curIdx is the slot the controls act on. LayoutMode 0 is the four-view grid and 1 the single
     * large view. audioIdx is the slot whose audio plays (-1 for none), and totalRenderNum counts
     * running slots, kept by startDecoding and endDecoding.
     */
    class RenderManager
    {
    	int curIdx = 0;	
    	int LayoutMode = 0;
    	boolean native_working[] = new boolean[4];	
    	boolean IsRecording[]=new boolean[4];
    	public int audioIdx = -1;
    	public int totalRenderNum = 0;
    	public boolean audioInited = false;
    }
    /**
     * Reaches the hotspot methods of WifiManager by reflection, looked up by name at call time.
     */
    public static class WifiApManager   
    {  
    	public static final int WIFI_AP_STATE_FAILED = 4;
    	private final WifiManager mWifiManager;   
    	
    	public WifiApManager(Context context) 
    	{          
    		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
    	  }     
    	
    	public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) 
    	{   
    		try 
    		{  
    			// Station Wi-Fi is switched off before the hotspot is enabled. A missing method or
    			// a failed invocation returns false instead of throwing.
    			if(enabled==true){
    				mWifiManager.setWifiEnabled(false);
    			}
    			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",WifiConfiguration.class, boolean.class);  
    			return (Boolean) method.invoke(mWifiManager, config, enabled);   
    		} 
    		catch (Exception e) 
    		{            
    			return false;        
    			}   
    	}  
    	
    	public int getWifiApState()
    	{  
    		try 
    		  {  
    			// Any reflection failure reports 4, which onCreate does not treat as disabled.
    			Method method = mWifiManager.getClass().getMethod("getWifiApState");    
    			return (Integer) method.invoke(mWifiManager);   
    			}  
    		catch (Exception e) 
    		{   
    			return WIFI_AP_STATE_FAILED; 
    			} 
    		} 
    	public void SetWifiEnabled(boolean enable)
    	{
    		mWifiManager.setWifiEnabled(enable);
    	}  
    	
    	 
    	}
    /**
     * Reads ipaddr, name and avol from the broadcast extras. A known address only gets its
     * countdown reset, and a new one takes the first entry with no address. When all eight entries
     * are taken, the broadcast is dropped.
     */
    private class infoReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
        	int j;
        	Bundle bundle;
        	String str_ip;
        	String str_name;
        	int avol;
        	
        	Log.d("ov780wifi", "receiver recv new bd");
        	
        	bundle = intent.getExtras();
        	str_ip = bundle.getString("ipaddr");
        	str_name = bundle.getString("name");
        	avol = bundle.getInt("avol");
        	
        	for (j = 0; j < 8; ++j)
        	{
	        		if ((devinfo[j].ipaddr != null) && (devinfo[j].ipaddr.equals(str_ip)))
	        		{
	        			devinfo[j].online = 10;
	        			return;
	        		}
        	}
        
        	for(j = 0; j < 8; ++j)
        	{
        		if (devinfo[j].ipaddr == null)
        			break;
        	}
        	
        	if (j >= 8)
        	{
        		Log.d("ov780wifi", "devinfo list full");
        		return;
        	}
        	
        	devinfo[j].ipaddr = str_ip;
        	devinfo[j].name = str_name;
        	devinfo[j].avol = avol;
        	devinfo[j].online = 10;
        	// The count rises here, but checkonline resets it to 1 on its next tick.
        	presentTotalCameraNum++;
        	devinfo[j].textview.setText(str_ip);
        	
        }
    }
    /**
     * Advances a running slot's clock by one second per tick with carries, e.g. 00:00:59 becomes
     * 00:01:00; hours are not wrapped. The text goes to the slot's own label in the grid and to
     * label 0 in single layout.
     */
    protected void updateRectime(int idx)
	{
		if(mRenderManager.IsRecording[idx])
		{
			mRecSecond[idx]++;
			if(mRecSecond[idx]==60)
			{
				mRecSecond[idx]=0;
				mRecMinute[idx]++;
				if(mRecMinute[idx]==60)
				{
					mRecMinute[idx]=0;
					mRecHour[idx]++;
				}
			}
			StringBuilder sb = new StringBuilder();
			if(mRecHour[idx]<10)
				sb.append(0);
			sb.append(mRecHour[idx]).append(":");
			if(mRecMinute[idx]<10)
				sb.append(0);
			sb.append(mRecMinute[idx]).append(":");
			if(mRecSecond[idx]<10)
				sb.append(0);
			sb.append(mRecSecond[idx]);
			if(mRenderManager.LayoutMode == 0)
				rectime[idx].setText(sb.toString());
			else
				rectime[0].setText(sb.toString());

		}
	}
	/**
	 * Toggles recording of the current slot, and only while it runs. Starting writes to
	 * /DCIM/YYYY-MM-DD_HH-MM-SS.avi under external storage, with the same zero padding as
	 * snapshots, and resets the slot's clock.
	 */
	public void recoding(){
			int idx = mRenderManager.curIdx;
			if(mRenderManager.native_working[idx] == false)
				return;
			
			if(mRenderManager.IsRecording[idx]) 
			{
				localsavestop2(idx);
				mRenderManager.IsRecording[idx] = false;
				ShowRecLogo(idx);
			}
			else
			{
				Calendar c=Calendar.getInstance();
				mYear=c.get(Calendar.YEAR);
				mMonth=c.get(Calendar.MONTH)+1;
				mDay=c.get(Calendar.DAY_OF_MONTH);
				mHour=c.get(Calendar.HOUR_OF_DAY);
				mMinute=c.get(Calendar.MINUTE);
				mSecond=c.get(Calendar.SECOND);
				StringBuilder sb = new StringBuilder();
				sb.append("/DCIM/").append(mYear).append("-");
					if(mMonth<10)
						sb.append(0);
				sb.append(mMonth).append("-");
					if(mDay<10)
						sb.append(0);
				sb.append(mDay).append("_");
					if(mHour<10)
						sb.append(0);
				sb.append(mHour).append("-");
					if(mMinute<10)
						sb.append(0);
				sb.append(mMinute).append("-");
					if(mSecond < 10)
						sb.append(0);
				sb.append(mSecond).append(".avi");
				localsavestart2(Environment.getExternalStorageDirectory() + sb.toString(),idx);
				mRecSecond[idx]=mRecMinute[idx]=mRecHour[idx]=0;
				mRenderManager.IsRecording[idx] = true;	
				ShowRecLogo(idx);
		
			}
	}
	/**
	 * Grid layout uses the slot's own logo and label; single layout always uses logo 0 and label
	 * 0.
	 */
	private void ShowRecLogo(int idx)
	{
		if(mRenderManager.IsRecording[idx])
		{
			if(mRenderManager.LayoutMode == 0){
				reclogoButton[idx].setVisibility(View.VISIBLE);
				rectime[idx].setText("00:00:00");}
			else
			{
				reclogoButton[0].setVisibility(View.VISIBLE);
				rectime[0].setText("00:00:00");
			}
		}
		else
		{
			if(mRenderManager.LayoutMode == 0)
			{
				reclogoButton[idx].setVisibility(View.GONE);
				rectime[idx].setText("");
			}
			else
			{
			    reclogoButton[0].setVisibility(View.GONE);
				rectime[0].setText("");
			}
		}
	}
	
	 /**
	  * Toggles the current slot between the grid (LayoutMode 0) and the single large view (1).
	  */
	 public void doSwitch()
	 {  
		 int idx = mRenderManager.curIdx;
		 
		 	
		 if(mRenderManager.LayoutMode == 0)
		 {
			 // Going to single view stops every other slot and releases devices bound to any other
			 // slot, then hides the grid.
			 for(int i = 0; i < 4; i++)
			 {
				 if(i != idx)
				 {
					 endDecoding(i);
		             for(int j = 0; j < 8; j++)
		             {
		            	 if(devinfo[j].IsOnRender && devinfo[j].RenderIdx != idx) 
		            	 {
		            		 devinfo[j].button.setBackgroundResource(R.drawable.button_webcam_connect);
		            		 devinfo[j].ipaddr = null;
		                 	 devinfo[j].online = 10;
		                     devinfo[j].IsOnRender = false;
		                     devinfo[j].RenderIdx = -1;
		            	 }
		             }
				 }
				mGLView[i].setVisibility(View.INVISIBLE);
			 }
			 
			 if(mRenderManager.IsRecording[idx])
			 {
			     localsavestop2(idx);
				 mRenderManager.IsRecording[idx] = false;
				 ShowRecLogo(idx);
			 }	 
			 
			 // A running current slot is raised to 20 fps, 2048 and at least 640x240. The method
			 // then sleeps on the calling thread, up to five one-second waits, for setVoutSize to
			 // report 640x240. If that never happens, it returns before view 4 is shown and before
			 // LayoutMode changes.
			 if(mRenderManager.native_working[idx] == true){
				 frmrate_index = 4; 
				 bitrate_index = 6;
				 FrmrateUpdate(idx);
				 BitrateUpdate(idx);
				 while(res_index<1)
                	{
                		ResInc();
                   	}
				 timeout = 5;
				 while(mVout[idx].frameWidth != 640 || mVout[idx].frameHeight != 240)
				 {
					 if (timeout==0) return;
					 SystemClock.sleep(1000);
					 timeout--;
				 }
				 
			 }
			 
			 // The large view starts from the slot's current frame and size.
			 mGLView[4].setVisibility(View.VISIBLE);
			 if(mRenderManager.native_working[idx] == true)
			 {
				 mVout[4].frameWidth = mVout[idx].frameWidth;
				 mVout[4].frameHeight = mVout[idx].frameHeight;
				 mVout[4].image = mVout[idx].image;
				 mVout[4].mustInit = true;
			 }
			 mRenderManager.LayoutMode = 1;
		 }	
		 else
		 {
			 if(mRenderManager.IsRecording[idx])
			 {
				 localsavestop2(idx);
			     mRenderManager.IsRecording[idx] = false;
			     ShowRecLogo(idx);
			 }
			 
			// Going back to the grid, a running slot drops to 10 fps, 512 and res_index 0
			// (320x240). The wait reads view 4, which setVoutSize still updates because LayoutMode
			// stays 1 until the end; a timeout returns with the single view still shown.
			if(mRenderManager.native_working[mRenderManager.curIdx] == true)
			{
			     frmrate_index = 2;
			     bitrate_index = 2;
				 FrmrateUpdate(idx);
			     BitrateUpdate(idx);
				 while(res_index > 0)
				 {
					 ResDec();
				 }
				 timeout=5;
				 while(mVout[4].frameWidth != 320)
				 {
					 if (timeout==0) return;
					 SystemClock.sleep(1000);
					 timeout--;
				 }
			}	 
		   
			 mGLView[4].setVisibility(View.INVISIBLE);
			 
		     for(int i = 0; i < 4; i++)
		     {
		    	 mGLView[i].setVisibility(View.VISIBLE);
		     }
		     mRenderManager.LayoutMode = 0;
		 }
	 }
	 
	 /**
	  * Sends raw bytes to the current slot's stream, or discards them when that slot is idle.
	  */
	 public void sendUDC(byte[] barr, int length)
	 {
		 int idx = mRenderManager.curIdx;
		 if (mRenderManager.native_working[idx] == true)
			 nativeUDC2(barr, length, idx);
	 }
	 /**
	  * Reads /proc/cpuinfo by running cat; a failure gives an empty string, since cmdExecute
	  * catches its own exceptions.
	  */
	 String getCPUInfo()
		{ 
			String s=null;
	       try 
	        { 
	            s = cmdExecute(new String[]{"/system/bin/cat", "/proc/cpuinfo"},"/system/bin/"); 
	        } 
	        catch (Exception ex) {} 
			return s;
		}
}
