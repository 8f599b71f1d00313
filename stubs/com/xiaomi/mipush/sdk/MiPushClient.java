/*
 * Stand-in for the push service: registerPush makes a registration id and subscribe a topic
 * result; each is logged through the logger that was set and broadcast as a command result to the
 * app's own PushMessageReceiver, as the push service would.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	static final String EXTRA_COMMAND = "key_command";

	public static void registerPush(Context context, String appID, String appToken) {
		sendCommandResult(context, COMMAND_REGISTER, UUID.randomUUID().toString());
	}

	public static void subscribe(Context context, String topic, String category) {
		sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, topic);
	}

	private static void sendCommandResult(Context context, String command, String argument) {
		if (Logger.logger != null) {
			Logger.logger.log(command + " " + argument);
		}
		context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
				.putExtra(EXTRA_COMMAND, new MiPushCommandMessage(command, argument)));
	}
}
