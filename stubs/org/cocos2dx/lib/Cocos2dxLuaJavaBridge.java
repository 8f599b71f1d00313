/*
 * Stand-in for the Cocos2d-x Lua bridge, the Lua side: prints each call of a Lua function and each
 * release of one.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("Lua function " + luaFunctionId + " <- " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		System.out.println("Lua function " + luaFunctionId + " released");
	}
}
