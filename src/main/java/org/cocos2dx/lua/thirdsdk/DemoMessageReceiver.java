/*
 * Receives the push service's command results and keeps the registration id and the subscribed
 * topic, which thirdLoginStatistics reads; both are null until the push service answers.
 */
package org.cocos2dx.lua.thirdsdk;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class DemoMessageReceiver extends PushMessageReceiver {
	private static String mRegId;
	private static String mTopic;

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String argument = message.getCommandArguments().get(0);
		if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
			mRegId = argument;
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(message.getCommand())) {
			mTopic = argument;
		}
	}

	public static String getmRegId() {
		return mRegId;
	}

	public static String getmTopic() {
		return mTopic;
	}
}
