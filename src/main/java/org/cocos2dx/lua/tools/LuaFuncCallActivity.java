/*
 * Base of the Lua-facing activity: starts the crash reporter, reads the account saved on external
 * storage and copies fixed assets into the app's share folder there.
 */
package org.cocos2dx.lua.tools;

import android.os.Bundle;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.account.AccountFileService;

public class LuaFuncCallActivity extends Cocos2dxActivity {
	private static String buglyAppId="YOUR_BUGLY_APP_ID"; //崩溃上报的ID

	protected AccountFileService accFileService;
	/**
	 * The account read by readSdcardAccount; null when none is saved.
	 */
	protected String sdcardAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), buglyAppId, false);
	}

	protected void readSdcardAccount() {
		sdcardAccount = accFileService.readAccount();
	}

	/**
	 * Copies each named asset into the share folder, replacing an older copy.
	 */
	protected void initShareFolder(String[] assetNames) {
		File folder = getExternalFilesDir("share");
		for (String name : assetNames) {
			try (InputStream in = getAssets().open(name)) {
				Files.copy(in, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				Log.e("initShareFolder", name, e);
			}
		}
	}
}
