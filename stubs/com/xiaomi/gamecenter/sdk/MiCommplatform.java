/*
 * Stand-in for the game SDK's sign-in and billing service. Each call prints what it got; sign-in
 * answers 0 with a new account, a purchase always answers unpaid (-18003) and the exit flow
 * answers 10001.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
	private static final MiCommplatform instance = new MiCommplatform();

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void onUserAgreed(Activity activity) {
		System.out.println("MiCommplatform.onUserAgreed");
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		MiAccountInfo account = new MiAccountInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		System.out.println("MiCommplatform.miLogin -> 0, uid " + account.getUid());
		listener.finishLoginProcess(0, account);
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		System.out.println("MiCommplatform.miUniPay " + buyInfo + " -> -18003");
		listener.finishPayProcess(-18003);
	}

	public void submitRoleData(Activity activity, RoleData roleData) {
		System.out.println("MiCommplatform.submitRoleData " + roleData);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		System.out.println("MiCommplatform.miAppExit -> 10001");
		listener.onExit(10001);
	}
}
