/*
 * Checks Lua's static bridge methods against the SDK classes under Robolectric. Lua, the carriers,
 * MiCommplatform and Cocos2dxLuaJavaBridge all keep static state, so setUp resets all of it before
 * each test. Each test then reads what was billed, what Lua was handed, and which UMGameAgent
 * calls were made.
 */
package com.telnerex.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyDouble;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.carrier.billing.SmsBilling;

import com.umeng.analytics.game.UMGameAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaTest {
	private static final SmsBilling[] CARRIERS = { SmsBilling.CHINA_MOBILE,
			SmsBilling.CHINA_UNICOM, SmsBilling.CHINA_TELECOM };

	private AppActivity activity;

	@Before
	public void setUp() {
		// Static state carries over between tests, so every flag and recorded list is reset before
		// a new activity is built.
		Lua.theOperator = "";
		Lua.isLoginMi = false;
		for (SmsBilling carrier : CARRIERS) {
			carrier.paid = false;
			carrier.billed.clear();
		}
		MiCommplatform.getInstance().paid = false;
		MiCommplatform.getInstance().billed.clear();
		clearLua();
		// Built last so that its onCreate makes it the instance that Lua reaches through
		// AppActivity.getInstance.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private static void clearLua() {
		Cocos2dxLuaJavaBridge.handed.clear();
		Cocos2dxLuaJavaBridge.released.clear();
	}

	private void setImsi(String imsi) {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId(imsi);
	}

	/** Lua was handed exactly this value under this id, and the id was released once. */
	private static void assertHanded(int id, String value) {
		// An answer counts only when the value was handed and its function id was released exactly
		// once, in that pairing.
		assertEquals(Collections.singletonList(id + ":" + value), Cocos2dxLuaJavaBridge.handed);
		assertEquals(Collections.singletonList(id), Cocos2dxLuaJavaBridge.released);
	}

	private static void assertNothingHanded() {
		assertEquals(Collections.emptyList(), Cocos2dxLuaJavaBridge.handed);
		assertEquals(Collections.emptyList(), Cocos2dxLuaJavaBridge.released);
	}

	@Test
	public void getOperatorTypeHandsTheCarrierToLua() {
		String[][] cases = { { "46000", "1" }, { "46002", "1" }, { "46007", "1" },
				{ "46001", "2" }, { "46003", "3" } };
		for (String[] c : cases) {
			clearLua();
			// Each five-digit prefix is padded to a 15-digit IMSI; for example, "46003" followed
			// by the digits is expected to give "3".
			setImsi(c[0] + "0123456789");
			Lua.getOperatorType(7);
			assertHanded(7, c[1]);
		}
		// Both no SIM (null) and a prefix outside the table give "0".
		for (String imsi : new String[] { null, "310260123456789" }) {
			clearLua();
			setImsi(imsi);
			Lua.getOperatorType(7);
			assertHanded(7, "0");
		}
		// Lua runs on the engine's GL thread: the answer waits for it.
		clearLua();
		HeldGLActivity held = Robolectric.buildActivity(HeldGLActivity.class).setup().get();
		// Building the held activity already made it the instance; this reassignment makes setImsi
		// configure its TelephonyManager.
		activity = held;
		setImsi("460010123456789");
		Lua.getOperatorType(7);
		assertNothingHanded();
		// The answer reaches Lua only when the queued task runs.
		held.glTasks.remove(0).run();
		assertHanded(7, "2");
	}

	/** AppActivity whose GL thread holds its tasks until the test runs them. */
	public static class HeldGLActivity extends AppActivity {
		final List<Runnable> glTasks = new ArrayList<Runnable>();

		@Override
		public void runOnGLThread(Runnable runnable) {
			glTasks.add(runnable);
		}
	}

	@Test
	public void getOperatorTypeSetsTheOperator() {
		String[][] cases = { { "46007", "yidong" }, { "46001", "liantong" },
				{ "46003", "dianxin" } };
		for (String[] c : cases) {
			setImsi(c[0] + "0123456789");
			Lua.getOperatorType();
			assertEquals(c[1], Lua.theOperator);
		}
		setImsi(null);
		Lua.getOperatorType();
		// With no SIM, the operator still defaults to "dianxin", while an unknown prefix leaves it
		// null.
		assertEquals("dianxin", Lua.theOperator);
		setImsi("310260123456789");
		Lua.getOperatorType();
		assertNull(Lua.theOperator);
	}

	@Test
	public void getSDKTypeHandsChannelOperatorAndVersion() {
		Lua.theOperator = "dianxin";
		Lua.getSDKType(4);
		// The expected answer is the channel 5, the operator, and the version code 1, joined by
		// commas.
		assertHanded(4, "5,dianxin,1");
	}

	@Test
	public void payDianXinRoutesByOperator() {
		activity.proID = 3;
		try (MockedStatic<UMGameAgent> umeng = mockStatic(UMGameAgent.class)) {
			Lua.theOperator = "yidong";
			// With operator "yidong", payDianXin is expected to bill CHINA_MOBILE. The unpaid
			// answer still produces a UMGameAgent.pay record using proID 3's row under source 5.
			Lua.payDianXin(1, "3");
			assertHanded(1, "fail");
			umeng.verify(() -> UMGameAgent.pay(20, "stone", 250, 3, 5));

			clearLua();
			Lua.theOperator = "liantong";
			Lua.payDianXin(2, "12");
			assertHanded(2, "fail");
			umeng.verify(() -> UMGameAgent.pay(20, "stone", 250, 3, 6));

			clearLua();
			Lua.theOperator = "dianxin";
			SmsBilling.CHINA_TELECOM.paid = true;
			Lua.payDianXin(3, "3");
			assertHanded(3, "success");
			umeng.verify(() -> UMGameAgent.pay(20, "stone", 250, 3, 7));

			clearLua();
			Lua.theOperator = null;
			Lua.payDianXin(4, "3");
			assertHanded(4, "fail");
			// A missing operator bills no carrier, records source 0, and logs under the
			// "AppActivity" tag.
			umeng.verify(() -> UMGameAgent.pay(20, "stone", 250, 3, 0));
			assertEquals("没有检测到sim卡", ShadowLog.getLogsForTag("AppActivity").get(0).msg);
		}
		// This runs outside the mock block; the billed lists hold every call since setUp. Codes
		// reach the first two carriers padded to three digits, so "12" becomes "012" and "7"
		// becomes "007". CHINA_TELECOM was asked only once, with "2", for product "3".
		Lua.payYiDong(5, "12");
		Lua.payLianTong(6, "7");
		assertEquals(Arrays.asList("003", "012"), SmsBilling.CHINA_MOBILE.billed);
		assertEquals(Arrays.asList("012", "007"), SmsBilling.CHINA_UNICOM.billed);
		assertEquals(Arrays.asList("2"), SmsBilling.CHINA_TELECOM.billed);
	}

	@Test
	public void payMiAndMsgLogsInThenPaysWithXiaomi() {
		MiCommplatform mi = MiCommplatform.getInstance();
		// Not yet logged in, so the call only logs in: it records proID, bills nothing and answers
		// nothing.
		Lua.payMiAndMsg(1, "4", "mi");
		assertEquals(4, activity.proID);
		assertTrue(Lua.isLoginMi);
		assertEquals(Collections.emptyList(), mi.billed);
		assertNothingHanded();

		mi.paid = true;
		Lua.payMiAndMsg(2, "4", "mi");
		// Once logged in, the product is billed at index proID minus one, so "4" becomes 3.
		assertEquals(Arrays.asList(3), mi.billed);
		assertHanded(2, "success");

		clearLua();
		mi.paid = false;
		// The two-argument form also pays through MiCommplatform; here "6" is billed as 5 and
		// fails.
		Lua.payMiAndMsg(3, "6");
		assertEquals(6, activity.proID);
		assertEquals(Arrays.asList(3, 5), mi.billed);
		assertHanded(3, "fail");

		clearLua();
		Lua.isLoginMi = false;
		// After the login flag is cleared, the call logs in again instead of paying.
		Lua.payMiAndMsg(4, "7");
		assertTrue(Lua.isLoginMi);
		assertNothingHanded();

		Lua.theOperator = "dianxin";
		// "sms" follows the operator: with "dianxin", CHINA_TELECOM is billed "7" for product "8",
		// and MiCommplatform is left untouched.
		Lua.payMiAndMsg(5, "8", "sms");
		assertEquals(8, activity.proID);
		assertEquals(Arrays.asList("7"), SmsBilling.CHINA_TELECOM.billed);
		assertEquals(Arrays.asList(3, 5), mi.billed);
		assertHanded(5, "fail");
	}

	@Test
	public void callBackLuaRecordsThePurchaseThenAnswersLua() {
		// Row proID minus one holds the money, item and count that a successful purchase of that
		// proID records.
		Object[][] table = { { 2.0, "stone", 20 }, { 6.0, "stone", 80 },
				{ 20.0, "stone", 250 }, { 2.0, "gold", 20 }, { 6.0, "gold", 80 },
				{ 20.0, "gold", 250 }, { 30.0, "libao_Login", 1 }, { 10.0, "libao_Gold", 1 },
				{ 20.0, "libao_Rebirth", 1 }, { 0.1, "libao_Login1", 1 } };
		try (MockedStatic<UMGameAgent> umeng = mockStatic(UMGameAgent.class)) {
			for (int proID = 1; proID <= table.length; proID++) {
				Object[] row = table[proID - 1];
				activity.proID = proID;
				clearLua();
				Lua.callBackLua("success", proID, 9);
				// The fourth recorded argument is expected to be the proID itself, as a double.
				double price = proID;
				umeng.verify(() -> UMGameAgent.pay((Double) row[0], (String) row[1],
						(Integer) row[2], price, 9));
				assertHanded(proID, "success");
			}
			// Clearing the recorded invocations lets never() judge only the failing call that
			// follows.
			umeng.clearInvocations();
			activity.proID = 11;
			clearLua();
			Lua.callBackLua("fail", 11, 9);
			// A failed purchase records nothing, though Lua still gets "fail" and the id is
			// released.
			umeng.verify(() -> UMGameAgent.pay(anyDouble(), anyString(), anyInt(),
					anyDouble(), anyInt()), never());
			assertHanded(11, "fail");
		}
	}

	@Test
	public void exitFinishesTheActivity() {
		Lua.exit();
		// Lua.exit reaches exitGame on the instance, whose finish() marks the activity as
		// finishing.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void callServiceOpensTheDialer() {
		Lua.callService();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:12300000000", intent.getDataString());
	}

	@Test
	public void levelsReachUmeng() {
		try (MockedStatic<UMGameAgent> umeng = mockStatic(UMGameAgent.class)) {
			Lua.startLevel("1-1");
			Lua.failLevel("1-2");
			Lua.finishLevel("1-3");
			umeng.verify(() -> UMGameAgent.startLevel("1-1"));
			umeng.verify(() -> UMGameAgent.failLevel("1-2"));
			umeng.verify(() -> UMGameAgent.finishLevel("1-3"));
		}
	}
}
