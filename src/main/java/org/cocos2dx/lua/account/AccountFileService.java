/*
 * Reads the account that the game saved on external storage.
 */
package org.cocos2dx.lua.account;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AccountFileService {
	private final File accountFile;

	public AccountFileService(Context context) {
		accountFile = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/account");
	}

	/**
	 * The saved account, or null when no account file is saved or it can't be read.
	 */
	public String readAccount() {
		if (!accountFile.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(accountFile.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e("AccountFileService", accountFile.getPath(), e);
			return null;
		}
	}
}
