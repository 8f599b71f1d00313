/*
 * The start. Android is the host and Robolectric stands in for it: ThirdActivity starts, its
 * storage-permission request is granted as the system would, then each line of the calls file
 * that -Dcalls names ("name arg1 arg2 ..."; # starts a comment) calls the public static entry of
 * ThirdActivity of that name. What comes back to Lua and the Android log are printed as they come.
 * Run by name, as the README says: mvn -q test -Dtest=StartThirdActivity -Dcalls=calls.txt
 */
package org.cocos2dx.lua.thirdsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartThirdActivity {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		ThirdActivity activity = Robolectric.buildActivity(ThirdActivity.class).setup().get();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[request.requestedPermissions.length]); // 0 is PERMISSION_GRANTED
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			Method entry = entry(words[0], words.length - 1);
			if (entry == null) {
				System.out.println("unknown call, skipped: " + words[0] + " with " + (words.length - 1) + " arguments");
				continue;
			}
			Object[] args = new Object[words.length - 1];
			for (int i = 0; i < args.length; i++) {
				args[i] = entry.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
			}
			entry.invoke(null, args);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (ShadowProcess.wasKilled(Process.myPid())) {
			System.out.println("the process was ended");
		}
	}

	private static Method entry(String name, int argumentCount) {
		for (Method method : ThirdActivity.class.getMethods()) {
			if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
					&& method.getParameterCount() == argumentCount) {
				return method;
			}
		}
		return null;
	}
}
