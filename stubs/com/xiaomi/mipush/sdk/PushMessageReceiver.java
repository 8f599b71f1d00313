/*
 * Stand-in for the push service's receiver base: hands each command result that MiPushClient
 * broadcasts to onCommandResult.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND));
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
