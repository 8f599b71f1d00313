/*
 * Stand-in for the push service's command result: the command and its arguments.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
	private final String command;
	private final List<String> commandArguments;

	MiPushCommandMessage(String command, String argument) {
		this.command = command;
		this.commandArguments = Collections.singletonList(argument);
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}
}
