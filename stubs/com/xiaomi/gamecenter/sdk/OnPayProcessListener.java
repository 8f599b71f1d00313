/*
 * Stand-in for the game SDK's billing listener.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
