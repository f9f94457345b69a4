/*
 * Stand-in for the QQ SDK (a sign-in service that is not rebuilt here): only what WoDeActivity
 * calls. The signed-in user comes from the system properties qq.openid, qq.nickname and
 * qq.figureurl.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
