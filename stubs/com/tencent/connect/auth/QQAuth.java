/*
 * Stand-in for the QQ SDK (a sign-in service that is not rebuilt here). login completes at once
 * with {"openid": qq.openid} for the user named by the system property qq.openid, or cancels
 * when it is unset; the session is valid from login to logout.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return token.openId != null;
	}

	/**
	 * Returns without any login screen, unlike the QQ SDK, which opens QQ's sign-in.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		String openId = System.getProperty("qq.openid");
		if (openId == null) {
			listener.onCancel();
			return -1;
		}
		token.openId = openId;
		try {
			listener.onComplete(new JSONObject().put("openid", openId));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return 0;
	}

	public void logout(Context context) {
		token.openId = null;
	}

	public QQToken getQQToken() {
		return token;
	}
}
