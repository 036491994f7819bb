/*
 * Stand-in for the Baidu push service: the login type constant passed to PushManager.startWork.
 */
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
