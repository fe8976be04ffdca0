// Stand-in for Xiaomi's game center SDK (sign-in and billing): no account, no server. A login
// always succeeds; a payment is recorded and answered unpaid unless a test's own call sets paid.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MiCommplatform {
	/** The listeners' code for success; any other code is a failure. */
	public static final int SUCCESS = 0;
	public static final int FAILURE = -1;

	private static final MiCommplatform instance = new MiCommplatform();

	/** Set only by a test. */
	public boolean paid;
	/** The product indexes it was asked to bill, in order. */
	public final List<Integer> billed = new ArrayList<Integer>();

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		System.out.println("Xiaomi login");
		listener.finishLoginProcess(SUCCESS, new MiAccountInfo());
	}

	public void miUniPay(int productIndex, OnPayProcessListener listener) {
		System.out.println("Xiaomi asked to bill product index " + productIndex);
		billed.add(productIndex);
		listener.finishPayProcess(paid ? SUCCESS : FAILURE);
	}
}
