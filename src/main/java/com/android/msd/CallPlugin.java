/*
 * Cordova plugin that, once JavaScript hands it a token and a role, polls a shop server on a
 * background looper and starts MainService when new orders are waiting. execute stores the token,
 * level and staff id in a fresh RunData and schedules the polling runnable. Each tick asks
 * resultColse whether the shop is closed; if it is open, newOrder runs on a new thread. sendHttp
 * writes every successful response body into the shared RunData, and newOrder and resultColse read
 * it straight after their own request. Action type 1 runs the update check instead.
 */
package com.android.msd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.android.msd.Data.RunData;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallPlugin extends CordovaPlugin {
	public static final String ACTION = "call";
	private RunData runData;
	private HandlerThread poller = new HandlerThread("CallPlugin");
	{ poller.start(); }
	/**
	 * The initializer block above runs before this field, so the thread is already started when
	 * its looper is fetched; an unstarted HandlerThread returns no looper.
	 */
	private Handler handler = new Handler(poller.getLooper());
	/**
	 * Runs on the poller thread, so the closed check's HTTP call blocks it, while newOrder gets
	 * its own thread. An open shop is polled again in 25 s. A closed shop waits 40 minutes,
	 * because isVoice returns true.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!isColse()) {
				new Thread() {
					@Override
					public void run() {
						// Level 1 asks for state 1 with no staff filter; any other level asks for
						// state 3 filtered by this staff id.
						if (runData.getLevel() == 1) {
							newOrder(1, 0, 0);
						} else {
							newOrder(3, 0, runData.getStaffid());
						}
					}
				}.start();
				handler.postDelayed(this, 25000);
			} else {
				if (isVoice()) {
					handler.postDelayed(this, 1000 * 60 * 40);
				} else {
					handler.postDelayed(this, 1000 * 60 * 5);
				}
			}
		}
	};

	private Runnable runRemove = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(runnable);
		}
	};

	/**
	 * Adds staffid to the query only when sid is positive. On a positive code it checks s_num when
	 * a staff id was given and w_num otherwise. It starts MainService only if that count is above
	 * zero and a second closed check reports the shop open. Parse errors are logged and end the
	 * tick.
	 */
	public void newOrder(int state, int type, int sid) {

		Log.i("kkk", "检查新订单");
		String url = "http://api.example:8081/appInterfaceTwo/order_new.jsp?token=" + runData.getToken() + "&state=" + state;
		if (sid > 0) {
			url = url + "&staffid=" + sid;
		}
		if (sendHttp(url)) {
			try {
				JSONObject resJson = new JSONObject(runData.getResult());
				Log.i("kkk", "resJson:" + resJson);
				int code = resJson.getInt("code");
				if (code > 0) {
					int w_num = resJson.getInt("w_num");
					int s_num = resJson.getInt("s_num");
					if (!isColse()) {
						if (sid > 0) {
							if (s_num > 0) {
								startMyService();
							}
						} else {
							if (w_num > 0) {
								startMyService();
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("kkk", "callPlugin newOrder:" + e.toString());
			}
		}
	}

	/**
	 * args[0] is the token and args[1] the type. Type 0 selects level 1; any type above 1 selects
	 * level 0 with the type as staff id, e.g. 57 gives staff id 57 and polling with state 3. Type
	 * 1 runs the update check, and a negative type does nothing. Any other action returns false;
	 * an exception goes to the error callback but still returns true.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.i("kkk", "----" + action);
		boolean function = action.equals(ACTION);
		try {
			if (function) {
				int type = args.getInt(1);
				String token = args.getString(0);
				if (type == 0 || type > 1) {
					runData = new RunData();
					runData.setToken(token);
					if (type == 0) {
						runData.setLevel(1);
					} else {
						runData.setLevel(0);
						runData.setStaffid(type);
					}
					cordova.getThreadPool().execute(new Runnable() {
						public void run() {
							try {
								// Clearing pending ticks before posting keeps repeated calls from
								// starting several polling loops; the first tick comes 1 s later.
								handler.removeCallbacks(runnable);
							} catch (Exception e) {
								Log.e("kkk", "关闭出错:" + e.toString());
							}
							handler.postDelayed(runnable, 1000);
						}
					});

				} else {
					// 检查更新
					if (type == 1) {
						CheckUpdates();
					}
				}
			}
			return function;
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
			return true;
		}
	}

	private void startMyService() {
		Activity act = this.cordova.getActivity();
		Intent i = new Intent(act, MainService.class);
		act.startService(i);
	}

	/**
	 * Returns true whatever the hour, so a closed shop is always rechecked after 40 minutes.
	 */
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
		// Starting from true means a failed request, or a body without a boolean colse, counts as
		// closed and polling backs off.
		boolean colse = true;
		String url = "http://api.example:8081/appInterfaceTwo/shopClosed.jsp?token=" + runData.getToken();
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
			// Only status 200 passes, because any 200 also meets the second test.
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

	static int getVersionCode(Context context) {
		// Stays 0 when package com.android.msd cannot be found.
		int versionCode = 0;
		try {
			//获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo("com.android.msd", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}


	private void CheckUpdates() {
		Activity act = this.cordova.getActivity();
		UpdateManager manager = new UpdateManager(act);
		//检查软件更新
		manager.checkUpdate();
	}
}
