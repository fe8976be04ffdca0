// Stand-in for the Cocos2d-x engine's Lua side: there are no Lua scripts here, so it keeps and
// prints what each Lua function would be handed and which function ids are released.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	/** "id:value" for each call, in order. */
	public static final List<String> handed = new ArrayList<String>();
	public static final List<Integer> released = new ArrayList<Integer>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("Lua function " + luaFunctionId + " handed \"" + value + "\"");
		handed.add(luaFunctionId + ":" + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		System.out.println("Lua function " + luaFunctionId + " released");
		released.add(luaFunctionId);
		return 0;
	}
}
