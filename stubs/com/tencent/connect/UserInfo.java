/*
 * Stand-in for the QQ SDK (a sign-in service that is not rebuilt here): the signed-in user's
 * profile, from the system properties qq.nickname and qq.figureurl.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	/**
	 * In this stub the callback runs at once; the QQ SDK fetches the profile from its server.
	 */
	public void getUserInfo(IUiListener listener) {
		try {
			listener.onComplete(new JSONObject()
					.put("nickname", System.getProperty("qq.nickname", ""))
					.put("figureurl_qq_2", System.getProperty("qq.figureurl", "")));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
