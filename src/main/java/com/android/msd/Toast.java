/*
 * Cordova plugin that shows a native Android toast. For the showToast action, execute reads the
 * text from args[0] and the duration from args[1], shows it on the Cordova activity and reports
 * success; other actions return false.
 */
package com.android.msd;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class Toast extends CordovaPlugin {
	public static final String ACTION = "showToast";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		LOG.i("yyy", "----:" + action);
		boolean function = action.equals(ACTION);
		try {
			if (function) {
				String text = args.getString(0);
				// Passed to makeText as the duration, so 0 and 1 map to Toast.LENGTH_SHORT and
				// LENGTH_LONG.
				int type = args.getInt(1);
				showToast(text, type);
				callbackContext.success();
			}
			return function;
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled; other result codes do nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			intent.getExtras().getString("change01");
			break;
		}

	}

	private void showToast(String text, int type) {
		android.widget.Toast.makeText(this.cordova.getActivity(), text, type)
				.show();
	}
}
