/*
 * Stand-in for the tracking service: each call prints what it got.
 */
package com.reyun.tracking.sdk;

import android.content.Context;

/**
 * These methods only print; nothing is reported to the tracking service.
 */
public class Tracking {
	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		System.out.println("Tracking.initWithKeyAndChannelId " + appKey + " " + channelId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		System.out.println("Tracking.setLoginSuccessBusiness " + accountId);
	}

	public static void setRegisterWithAccountID(String accountId) {
		System.out.println("Tracking.setRegisterWithAccountID " + accountId);
	}
}
