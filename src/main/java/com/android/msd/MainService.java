/*
 * Background service that keeps new-order alerts running. onStart polls checkNet every 30 s until
 * it reports network type 1 or 2, then hands over to checkOrder on the same looper. checkOrder
 * asks whether the shop is closed and, while it is open, fetches the order list every 30 s,
 * playing the prompt sound and vibrating when the list is non-empty. All HTTP goes through
 * sendHttp, which leaves the body in the shared RunData for the caller to parse. onCreate creates
 * runData and the sound pool the pollers use; the service runs in the foreground and calls
 * startService again from onDestroy.
 */
package com.android.msd;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import com.android.msd.Data.RunData;
import com.android.msd.uitl.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class MainService extends Service {
	private String isMemory = "";
	private String FILE = "saveUserNamePwd";
	private SharedPreferences sp = null;
	private RunData runData;
	private String realUrl = "http://backend.example:8080/appInterface/";
	private SoundPool soundPool;
	private Vibrator vibrator;
	private Button button;
	private HandlerThread poller = new HandlerThread("MainService");
	{ poller.start(); }
	// The initializer above has already started the thread, so its looper exists here.
	private Handler handler = new Handler(poller.getLooper());
	// The closed check runs on the poller thread. When the shop is open, newOrder gets its own
	// thread and the next check is in 30 s; when it is closed, the wait is 40 minutes, because
	// isVoice returns true.
	private Runnable checkOrder = new Runnable() {
		@Override
		public void run() {
			if (!isColse()) {
				new Thread() {
					@Override
					public void run() {
						if (runData.getLevel() == 1) {
							newOrder(1, 0, 0);
						} else {
							newOrder(3, 0, runData.getStaffid());
						}
					}
				}.start();
				handler.postDelayed(this, 30000);
			} else {
				if (isVoice()) {
					handler.postDelayed(this, 1000 * 60 * 40);
				} else {
					handler.postDelayed(this, 1000 * 60 * 5);
				}
			}
		}
	};

	private Runnable checkedNet = new Runnable() {
        @Override
        public void run() {
            // The repeat is posted before the check, so on a matching network the removeCallbacks
            // below must come after it to cancel that repeat. Any other type keeps retrying every
            // 30 s.
            handler.postDelayed(this, 30000);
            int netType = checkNet();
            Log.i("ppp","netType:"+netType);
            if(netType == 1 || netType ==2){
                new Thread(){
                	
                	public void run(){
                		 // The post lands on the shared handler, so checkOrder first runs 10 s
                		 // later on the poller thread, not on this one.
                		 handler.postDelayed(checkOrder, 10000);
                	}
                }.start();
                handler.removeCallbacks(checkedNet);
            }
        }
    };
	
	@Override
    public void onCreate() {
        Log.i("ppp","onCreate"); 
        runData = new RunData();
		button = new Button(getApplicationContext());
		button.setBackgroundColor(getResources().getColor(R.color.transparent));
		button.setRight(1);
		button.setTop(1);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Adds a 1×1 transparent TYPE_PHONE overlay that takes neither focus nor touches;
		// onDestroy removes it again.
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.width = 1;
		wmParams.height = 1;
		wm.addView(button, wmParams);
		// The pool allows up to 10 streams; the prompt sound loaded next is the only sample.
		soundPool = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
		soundPool.load(this, R.raw.prompt, 1);
        super.onCreate();
    }
	
	
	private int checkNet(){
    	NetworkUtil net = new NetworkUtil();
    	return net.getAPNType(this);
    }
	
	@Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("ppp","onStart");
        // Each start posts checkedNet again, so a second start while it is still pending adds
        // another copy.
        handler.post(checkedNet); 
        
    }
	
	@Override
	public void onDestroy() {
		// Stops order polling and the looper and removes the overlay. It leaves the foreground,
		// then starts a new instance of this service before the base teardown.
		handler.removeCallbacks(checkOrder);
		poller.quit();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(button);
		
		stopForeground(true);
		
		 Intent sevice = new Intent(this,MainService.class);
		  startService(sevice);
		super.onDestroy();
	}

	private ActivityManager activityManager;
		private String packageName;
		@Override
		public IBinder onBind(Intent i) {
			return null;
		}
		

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Caches what isAppOnForeground needs, so that method relies on onStartCommand having run
		// first.
		activityManager = (ActivityManager)MainService.this.getSystemService(Context.ACTIVITY_SERVICE);  
        packageName = this.getPackageName(); 
        
        Notification notification = new Notification(R.drawable.screen,
                "马上到生活配送！", System.currentTimeMillis());
        notification.flags = Notification.FLAG_SHOW_LIGHTS;
        // Notification id 1 keeps the service in the foreground; an alarm 5 s ahead follows.
        startForeground(1, notification);
        
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        long triggerAtTime = SystemClock.elapsedRealtime() + 5000;
        Intent i = new Intent(this, MainActivity.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
		
        return super.onStartCommand(intent, START_STICKY, startId);
	}

	private boolean isAppOnForeground() {  
        boolean isOnForeground = false;  
  
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
  
        // 枚举进程  
        if (appProcesses != null)  
            for (RunningAppProcessInfo appProcess : appProcesses)  
            	if (appProcess.processName.equals(packageName)) {                
                // True only for a process named after the package with foreground importance; a
                // null process list gives false.
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
                    isOnForeground = true;  
            }  
  
        return isOnForeground;  
    } 
	
	public void newOrder(int state, int type, int sid) {
		String url = realUrl + "order.jsp?token=" + runData.getToken()
				+ "&state=" + state;
		if (sid > 0) {
			url = url + "&staffid=" + sid;
		}
		if (sendHttp(url)) {
			try {
				List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
				// Expects a body shaped like {"data":{"orderList":[...]}}. Missing keys throw, are
				// only logged, and no alert sounds.
				JSONObject root = new JSONObject(runData.getResult());
				JSONObject data = (JSONObject) root.get("data");
				JSONArray jsonArray = (JSONArray) data.get("orderList");
				if (jsonArray != null && jsonArray.length() > 0) {
					// Plays sample 1 once at full volume on both channels, then vibrates for 3.5
					// s.
					soundPool.play(1, 1, 1, 0, 0, 1);
					vibrator = (Vibrator) MainService.this
							.getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(3500);
				}
			} catch (Exception e) {
				Log.e("kkk", "mainService newOrder:" + e.toString());
			}
		}
	}

	public boolean isVoice() {

		Calendar cal = Calendar.getInstance();
		int curH = cal.get(Calendar.HOUR_OF_DAY);
		int curM = cal.get(Calendar.MINUTE);
		int curT = curH * 60 + curM;

		return true;

	}


	public boolean isColse() {
		return resultColse();
	}

	public boolean resultColse() {
		// Unlike the plugin's check, this starts from false, so a failed request or a bad body
		// counts as open and order polling continues every 30 s.
		boolean colse = false;
		Log.i("ppp","colse:"+colse);
		String url = "http://backend.example:8080/reports/shopClosed.jsp?token=" + runData.getToken();
		if (sendHttp(url)) {
			try {
				colse = new JSONObject(runData.getResult())
						.getBoolean("colse");
			} catch (Exception e) {
				Log.e("kkk", "isColse:" + e.toString());
			}
		}
		return colse;
	}

	
	public boolean sendHttp(String url) {
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
			// Only status 200 passes; the body, without carriage returns, overwrites runData's
			// previous result.
			boolean statusOk = httpResponse.getStatusLine().getStatusCode() == 200
					&& (httpResponse.getStatusLine().getStatusCode() <= 207);
			if (statusOk) {
				String result = EntityUtils.toString(
						httpResponse.getEntity()).replaceAll("\r", "");
				runData.setResult(result);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e("kkk", "请求错误：" + e.toString());
		}
		return false;
	}
}
