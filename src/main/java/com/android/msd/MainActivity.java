package com.android.msd;

import android.os.Bundle;
import android.os.StrictMode;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CallPlugin 与 MainService 在主线程上请求服务器
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		loadUrl(launchUrl);
	}
}
