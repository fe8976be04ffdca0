/*
 * Connects Lua script calls to the Android side: it reads the SIM subscriber ID to sort the
 * carrier into one of three groups, sends purchases to carrier billing or to Xiaomi payment,
 * reports purchases and levels to Umeng, and hands results back through Lua function handles. The
 * no-argument getOperatorType fills the shared theOperator field, which getSDKType and payDianXin
 * read, so it has to run before them. The product id is kept in the activity's proID, which
 * payMiAndMsg writes and callBackLua reads. Each Lua handle is called once with a string and then
 * released.
 */
package com.telnerex.lua;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.umeng.analytics.game.UMGameAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

/**
 * 供lua端调用的java桥接类
 */
public class Lua {
	/**
	 * Begins as "" and only changes in the no-argument getOperatorType. It becomes null when the
	 * prefix is unknown and stays as it was when no IMSI is found. Both "" and null fall through
	 * to the no-SIM branch of payDianXin.
	 */
	static String theOperator = "";

	/**
	 *
	 * @方法名称:getOperatorType(获取运营商类型)
	 * @功能描述:在GL线程中根据IMSI前缀回调lua: 1移动 2联通 3电信 0无sim卡或其他
	 * @param luaCallbackFunction
	 */
	public static void getOperatorType(final int luaCallbackFunction) {
		// The prefix check runs on the GL thread, where Lua runs. If the IMSI is null or its prefix
		// matches none of the listed codes, Lua is handed 0. The callback is released either way.
		AppActivity.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String operator = getSimOperator();
				if (operator != null) {
					if (operator.startsWith("46000")
							|| operator.startsWith("46002")
							|| operator.startsWith("46007")) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								luaCallbackFunction, "" + 1);
						Cocos2dxLuaJavaBridge
								.releaseLuaFunction(luaCallbackFunction);
					} else if (operator.startsWith("46001")) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								luaCallbackFunction, "" + 2);
						Cocos2dxLuaJavaBridge
								.releaseLuaFunction(luaCallbackFunction);
					} else if (operator.startsWith("46003")) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								luaCallbackFunction, "" + 3);
						Cocos2dxLuaJavaBridge
								.releaseLuaFunction(luaCallbackFunction);
					} else {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								luaCallbackFunction, "" + 0);
						Cocos2dxLuaJavaBridge
								.releaseLuaFunction(luaCallbackFunction);
					}
				} else {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							luaCallbackFunction, "" + 0);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
				}
			}
		});
	}

	/**
	 *
	 * @方法名称:getOperatorType(获取运营商类型)
	 * @功能描述:根据IMSI前缀设置theOperator
	 */
	public static void getOperatorType() {
		// When this returns null, theOperator keeps its old value instead of being cleared.
		String operator = getSimOperator();
		if (operator != null) {
			if (operator.startsWith("46000") || operator.startsWith("46002")
					|| operator.startsWith("46007")) {
				theOperator = "yidong";
			} else if (operator.startsWith("46001")) {
				theOperator = "liantong";
			} else if (operator.startsWith("46003")) {
				theOperator = "dianxin";
			} else {
				theOperator = null;
			}
		}
	}

	/*
	 * 付费 以下
	 */
	/**
	 *
	 * @方法名称:getSDKType(获取渠道号、运营商和当前版本)
	 * @param luaCallbackFunction
	 */
	public static void getSDKType(int luaCallbackFunction) {
		// String concatenation turns a null theOperator into the text "null", for example
		// "5,null,<versionCode>".
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,
				"5" + "," + theOperator + "," + AppActivity.getVersionCode());
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);

	}

	/**
	 *
	 * @方法名称:payDianXin(按当前运营商选择短信支付方式)
	 * @param string
	 */
	public static void payDianXin(int luaCallbackFunction, String string) {
		System.out.println("小明调用电信成功:" + theOperator);
		
		// The constant sits on the left of equals so that a null theOperator goes to the no-SIM
		// branch rather than throwing.
		if ("yidong".equals(theOperator)) {
			System.out.println("移动");
			payYiDong(luaCallbackFunction, string);

		} else if ("liantong".equals(theOperator)) {
			System.out.println("联通");
			payLianTong(luaCallbackFunction, string);
		} else if ("dianxin".equals(theOperator)) {
			System.out.println("小明调用电信成功");
			// The product id arrives 1-based and is passed on 0-based, so "3" becomes 2. Input
			// that is not numeric throws NumberFormatException.
			AppActivity.getInstance().payDianXin(Integer.parseInt(string) - 1,
					luaCallbackFunction);
		} else {
			System.out.println("完蛋,没有sim卡:");
			// The fail result still goes through callBackLua, which reports analytics for whatever
			// proID was last stored.
			callBackLua("fail", luaCallbackFunction, 0);
			AppActivity.getInstance().debugLog("没有检测到sim卡");
		}
	}

	/**
	 * Boxed Boolean flag. While it is false, a Xiaomi purchase only starts login.
	 */
	public static Boolean isLoginMi = false;

	/**
	 * 小米支付，未登录时先登录；type 不为 "mi" 时走运营商支付
	 */
	public static void payMiAndMsg(int luaCallbackFunction, String string,
			String type) {
		// proID is stored before branching, so the carrier path also has it when callBackLua runs.
		AppActivity.getInstance().proID = Integer.parseInt(string);
		System.out.println("小明调用小米成功:" + theOperator + "type = " + type
				+ ",id = " + string);
		// A null type throws NullPointerException here.
		if (type.equals("mi")) {
			if (isLoginMi) {
				System.out.println("已经登录");
				AppActivity.getInstance().payMi(Integer.parseInt(string) - 1,
						luaCallbackFunction);
			} else {
				System.out.println("未登录");
				// This only starts login, with the activity passed as both context and listener.
				// No payment begins and the Lua handle is neither called nor released here.
				MiCommplatform.getInstance().miLogin(AppActivity.getInstance(),
						AppActivity.getInstance());
			}

		} else {
			payDianXin(luaCallbackFunction, string);
		}


	}

	public static void payMiAndMsg(int luaCallbackFunction, String string) {
		AppActivity.getInstance().proID = Integer.parseInt(string);
		System.out.println("小明调用小米成功:" + theOperator + ",id = "
				+ string);
		if (isLoginMi) {
			System.out.println("已经登录");
			AppActivity.getInstance().payMi(Integer.parseInt(string) - 1,
					luaCallbackFunction);
		} else {
			System.out.println("未登录");
			MiCommplatform.getInstance().miLogin(AppActivity.getInstance(),
					AppActivity.getInstance());
		}


	}

	public static void payLianTong(int luaCallbackFunction, String string) {
		System.out.println("小明调用联通成功");
		// Pads the id to three characters: "5" becomes "005" and "12" becomes "012". The raw
		// string is prefixed, so "05" becomes "0005" and "123" becomes "0123".
		if (Integer.parseInt(string) < 10) {
			AppActivity.getInstance().payOffLine(luaCallbackFunction,
					"00" + string);
		} else {
			AppActivity.getInstance().payOffLine(luaCallbackFunction,
					"0" + string);
		}
	}

	public static void payYiDong(int luaCallbackFunction, String string) {
		System.out.println("小明调用移动成功:" + string);
		if (Integer.parseInt(string) < 10) {
			AppActivity.getInstance().buy("00" + string, luaCallbackFunction);
		} else {
			AppActivity.getInstance().buy("0" + string, luaCallbackFunction);
		}
	}

	/**
	 * 把数据返回lua
	 */
	public static void callBackLua(final String string,
			final int luaCallbackFunction, final int qudao) {
		AppActivity.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Only proID values 1 to 10 report a purchase to analytics, and any other value
				// skips reporting. The Lua callback runs in every case.
				switch (AppActivity.getInstance().proID) {
				// 钻石
				case 1:
					UMGameAgent.pay(2, "stone", 20, 1, qudao);
					break;
				case 2:
					UMGameAgent.pay(6, "stone", 80, 2, qudao);
					break;
				case 3:
					UMGameAgent.pay(20, "stone", 250, 3, qudao);
					break;
				// 金币
				case 4:
					UMGameAgent.pay(2, "gold", 20, 4, qudao);
					break;
				case 5:
					UMGameAgent.pay(6, "gold", 80, 5, qudao);
					break;
				case 6:
					UMGameAgent.pay(20, "gold", 250, 6, qudao);
					break;
				// 连续登录礼包
				case 7:
					UMGameAgent.pay(30, "libao_Login", 1, 7, qudao);
					break;
				// 金币不足礼包
				case 8:
					UMGameAgent.pay(10, "libao_Gold", 1, 8, qudao);
					break;
				// 重生礼包
				case 9:
					UMGameAgent.pay(20, "libao_Rebirth", 1, 9, qudao);
					break;
				case 10:
					// The first argument is a double, so this case can pass a fractional amount.
					UMGameAgent.pay(0.1, "libao_Login1", 1, 10, qudao);
					break;
				}
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						luaCallbackFunction, string);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}

	/*
	 * 付费 以上
	 */

	public static void exit() {
		AppActivity.getInstance().exitGame();
	}

	public static void callService() {
		// ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:12300000000"));
		AppActivity.getInstance().startActivity(intent);
	}

	/**
	 * 关卡统计
	 */

	public static void startLevel(String string) {

		// Forwards the level name to analytics. It is meant to be closed later by failLevel or
		// finishLevel with the same name.
		UMGameAgent.startLevel(string);
	}

	public static void failLevel(String string) {

		UMGameAgent.failLevel(string);

	}

	public static void finishLevel(String string) {
		UMGameAgent.finishLevel(string);
	}

	private static String getSimOperator() {
		TelephonyManager tm = (TelephonyManager) AppActivity.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the IMSI, which can be null, for example when no SIM is present. Both callers
		// check for that. The call needs the phone-state permission and an existing activity
		// instance.
		return tm.getSubscriberId();
	}
}
