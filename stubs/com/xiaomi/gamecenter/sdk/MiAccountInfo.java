// Stand-in for the account that Xiaomi's login hands back; nothing here reads it.
package com.xiaomi.gamecenter.sdk;

public class MiAccountInfo {
}
