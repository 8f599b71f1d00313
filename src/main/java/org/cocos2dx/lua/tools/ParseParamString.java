/*
 * Parses the key=value strings that Lua passes to the entry points of ThirdActivity.
 */
package org.cocos2dx.lua.tools;

import android.text.TextUtils;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class ParseParamString {
	/**
	 * Splits param at separator into key=value pairs, each split at its first '='; a value may
	 * hold more '='. A part with no '=' is skipped. Returns null for a null or empty param, which
	 * the callers take as nothing to do.
	 */
	public static Hashtable<String, String> parse(String param, String separator) {
		if (TextUtils.isEmpty(param)) {
			return null;
		}
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (String pair : param.split(Pattern.quote(separator))) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				table.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		return table;
	}
}
