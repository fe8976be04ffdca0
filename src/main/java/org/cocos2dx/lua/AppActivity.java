/*
 * Connects the Lua side to the billing SDKs. Each pay method hands a product code or index to an
 * SmsBilling carrier or to MiCommplatform, together with a listener that carries the Lua callback
 * id and a statistics channel. Whatever the outcome, answer turns it into "success" or "fail" for
 * Lua.callBackLua. onCreate stores the activity in a static field, so getInstance and
 * getVersionCode work only after an activity has been created. As the login listener, it sets
 * Lua.isLoginMi when a MiCommplatform login succeeds.
 */
package org.cocos2dx.lua;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.carrier.billing.SmsBilling;

import com.telnerex.lua.Lua;
import com.telnerex.monkey.mi.BuildConfig;
import com.umeng.analytics.game.UMGameAgent;
import com.xiaomi.gamecenter.sdk.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面：lua端通过Lua类调用这里的支付、退出和日志
 */
public class AppActivity extends Cocos2dxActivity implements
		OnLoginProcessListener {
	private static final String TAG = "AppActivity";

	// 友盟支付统计的渠道(source)：5移动 6联通 7电信，9起为自定义
	private static final int QUDAO_YIDONG = 5;
	private static final int QUDAO_LIANTONG = 6;
	private static final int QUDAO_DIANXIN = 7;
	private static final int QUDAO_MI = 9;

	/**
	 * Set in onCreate, so the most recently created activity replaces any earlier one.
	 */
	private static AppActivity instance;

	/** 当前购买的商品，callBackLua 按它记录统计 */
	public int proID;

	public static AppActivity getInstance() {
		return instance;
	}

	public static int getVersionCode() {
		try {
			return instance.getPackageManager().getPackageInfo(
					instance.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Lua sees version 0 when the package manager cannot find this package.
			return 0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UMGameAgent.init(this);
	}

	/** 移动支付 */
	public void buy(String code, int luaCallbackFunction) {
		SmsBilling.CHINA_MOBILE.pay(code,
				smsListener(luaCallbackFunction, QUDAO_YIDONG));
	}

	/** 联通支付 */
	public void payOffLine(int luaCallbackFunction, String code) {
		// The arguments come in the opposite order to buy: the callback id first, then the code.
		SmsBilling.CHINA_UNICOM.pay(code,
				smsListener(luaCallbackFunction, QUDAO_LIANTONG));
	}

	/** 电信支付 */
	public void payDianXin(int index, int luaCallbackFunction) {
		// The index is billed as its decimal string, so index 7 bills "7".
		SmsBilling.CHINA_TELECOM.pay(String.valueOf(index),
				smsListener(luaCallbackFunction, QUDAO_DIANXIN));
	}

	/** 小米支付 */
	public void payMi(int index, final int luaCallbackFunction) {
		MiCommplatform.getInstance().miUniPay(index,
				new OnPayProcessListener() {
					@Override
					public void finishPayProcess(int code) {
						// Any code other than SUCCESS counts as a failure; both outcomes are
						// reported under channel 9.
						answer(code == MiCommplatform.SUCCESS,
								luaCallbackFunction, QUDAO_MI);
					}
				});
	}

	/**
	 * Shared by the three carrier methods; the channel it captures becomes the source that
	 * Lua.callBackLua records.
	 */
	private static SmsBilling.Listener smsListener(
			final int luaCallbackFunction, final int qudao) {
		return new SmsBilling.Listener() {
			@Override
			public void onResult(boolean paid) {
				answer(paid, luaCallbackFunction, qudao);
			}
		};
	}

	private static void answer(boolean paid, int luaCallbackFunction,
			int qudao) {
		Lua.callBackLua(paid ? "success" : "fail", luaCallbackFunction, qudao);
	}

	@Override
	public void finishLoginProcess(int code, MiAccountInfo account) {
		// A failed login leaves the flag unchanged, so an earlier successful login stays recorded.
		if (code == MiCommplatform.SUCCESS) {
			Lua.isLoginMi = true;
		}
	}

	public void debugLog(String msg) {
		// Messages are dropped entirely in release builds.
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public void exitGame() {
		finish();
	}
}
