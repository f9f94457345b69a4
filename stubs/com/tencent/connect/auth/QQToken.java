/*
 * Stand-in for the QQ SDK (a sign-in service that is not rebuilt here): the signed-in user's
 * openid, null while signed out.
 */
package com.tencent.connect.auth;

public class QQToken {
	String openId;
}
