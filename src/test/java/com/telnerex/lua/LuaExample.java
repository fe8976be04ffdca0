/*
 * Drives Lua's static methods by hand, the way the engine's bridge would call them. The test
 * builds an AppActivity so that getInstance has an activity. It sets the IMSI from -Dimsi, where
 * no property means no SIM. It then splits -Dlua into calls and resolves each call by name and
 * argument count through reflection.
 */
package com.telnerex.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: AppActivity in its host, then the Lua calls given as -Dlua, each as the engine's
 * luaj.callStaticMethod makes it. -Dimsi gives the phone's IMSI (none: no SIM).
 * mvn -q test -Dtest=LuaExample -Dimsi=46003012345678 -Dlua="getOperatorType 1; getSDKType 2"
 */
@RunWith(RobolectricTestRunner.class)
public class LuaExample {
	@Test
	public void run() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId(System.getProperty("imsi"));
		for (String call : System.getProperty("lua", "").split(";")) {
			String[] words = call.trim().split("\\s+");
			// An empty -Dlua, or an empty piece between semicolons, splits to a single empty word
			// and is skipped.
			if (words[0].isEmpty()) {
				continue;
			}
			callStaticMethod(words[0], Arrays.copyOfRange(words, 1, words.length));
			// Runs whatever the call posted to the main looper, so each answer reaches Lua before
			// the next call starts.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void callStaticMethod(String name, String[] args) throws Exception {
		// Overloads are told apart only by argument count: "getOperatorType 1" picks the
		// one-argument form.
		for (Method method : Lua.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					// Only int parameters are converted, and a non-number throws
					// NumberFormatException; every other parameter receives the word as a String.
					values[i] = types[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
				}
				System.out.println("Lua calls " + name + " " + Arrays.toString(args));
				method.invoke(null, values);
				return;
			}
		}
		throw new NoSuchMethodException("Lua." + name + " with " + args.length + " arguments");
	}
}
