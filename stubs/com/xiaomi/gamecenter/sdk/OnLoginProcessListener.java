// Stand-in for Xiaomi's login listener; see MiCommplatform.
package com.xiaomi.gamecenter.sdk;

public interface OnLoginProcessListener {
	void finishLoginProcess(int code, MiAccountInfo account);
}
