/*
 * Offers an app update in three steps, each on the right thread. checkUpdate fetches the server's
 * version JSON on a worker thread and hands the reply to the main thread through mHandler. There
 * it either shows the notice dialog or a "latest" toast. Pressing the dialog's update button runs
 * showDownloadDialog, which streams the APK into the app's files directory on another worker
 * thread while moving a progress bar. Back on the main thread it calls installApk, which finds the
 * file by the same APK_NAME. Network or parse failures are only logged, so the user then sees
 * nothing.
 */
package com.android.msd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateManager {
	private static final String APK_NAME = "msd.apk";
	private Context mContext;
	/**
	 * Bound to the main looper so worker threads can post dialog, toast and activity work onto the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	// 检查软件是否有更新版本
	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpGet httpGet = new HttpGet("http://api.example:8081/appInterfaceTwo/version.jsp");
					final JSONObject resJson = new JSONObject(EntityUtils.toString(
							new DefaultHttpClient().execute(httpGet).getEntity()));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// optInt gives 0 when "version" is absent, so such a reply is never
							// newer; for example, a reply of 2 against an installed code of 1
							// opens the dialog.
							if (resJson.optInt("version") > CallPlugin.getVersionCode(mContext)) {
								showNoticeDialog(resJson.optString("url"));
							} else {
								android.widget.Toast.makeText(mContext, R.string.update_latest,
										android.widget.Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (Exception e) {
					Log.e("kkk", "checkUpdate:" + e.toString());
				}
			}
		}.start();
	}

	private void showNoticeDialog(final String url) {
		new AlertDialog.Builder(mContext).setTitle(R.string.update_title)
				.setMessage(R.string.update_message)
				.setPositiveButton(R.string.update_update_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(url);
					}
				}).setNegativeButton(R.string.update_cancel, null).show();
	}

	private void showDownloadDialog(final String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		final ProgressBar mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		final Dialog mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.updating)
				.setView(v).setCancelable(false).show();
		new Thread() {
			@Override
			public void run() {
				try {
					HttpEntity entity = new DefaultHttpClient().execute(new HttpGet(url)).getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					// 目标为 22，安装程序可读取应用自己的文件
					FileOutputStream fos = mContext.openFileOutput(APK_NAME, Context.MODE_WORLD_READABLE);
					byte[] buf = new byte[4096];
					long count = 0;
					for (int numread; (numread = is.read(buf)) > 0; ) {
						fos.write(buf, 0, numread);
						count += numread;
						// The multiply is done in long, so large files don't overflow; for
						// example, 10000 bytes read in 4096-byte chunks gives 40, 81, then 100.
						mProgress.setProgress((int) (count * 100 / length));
					}
					fos.close();
					is.close();
					// Dismissing the dialog and starting the installer are UI work, so they go
					// through the main-thread handler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDownloadDialog.dismiss();
							installApk();
						}
					});
				} catch (Exception e) {
					Log.e("kkk", "downloadApk:" + e.toString());
				}
			}
		}.start();
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Same path openFileOutput wrote to: getFilesDir() plus APK_NAME.
		i.setDataAndType(Uri.fromFile(new File(mContext.getFilesDir(), APK_NAME)),
				"application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
