/*
 * Stand-in for the QQ SDK (a sign-in service that is not rebuilt here): the error a listener is
 * handed. The stand-in never fails, so nothing creates one.
 */
package com.tencent.tauth;

/**
 * Empty here, unlike the QQ SDK's UiError, which carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
