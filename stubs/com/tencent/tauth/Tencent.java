/*
 * Stand-in for the QQ SDK (a sign-in service that is not rebuilt here): signs in through the
 * stand-in QQAuth and hands on its token.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

public class Tencent {
	private final QQAuth auth;

	private Tencent(QQAuth auth) {
		this.auth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		return auth.login(activity, scope, listener);
	}

	public QQToken getQQToken() {
		return auth.getQQToken();
	}
}
