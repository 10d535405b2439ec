/*
 * Holds the logged-in user's token, level and staff id in static fields, so a setter called on any
 * RunData instance changes what every instance reads; only result belongs to one instance.
 */
package com.android.msd.Data;

public class RunData {
	// 登录用户的信息，所有 RunData 共用
	private static String token = "";
	private static int level;
	private static int staffid;
	private String result;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		RunData.token = token;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		RunData.level = level;
	}

	public int getStaffid() {
		return staffid;
	}

	public void setStaffid(int staffid) {
		RunData.staffid = staffid;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
