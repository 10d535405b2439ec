/*
 * Maps the active network to 0, 1 or 2. A missing or disconnected network gives 0.
 */
package com.android.msd.uitl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/**
	 * 当前网络类型：0 没有网络，1 WIFI，2 移动数据
	 */
	public int getAPNType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return 0;
		}
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Any other connected type, such as ethernet, also gives 0, the same as no network.
		return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
	}
}
