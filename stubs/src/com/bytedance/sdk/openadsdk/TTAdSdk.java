/*
 * Plain stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the SDK: only the members
 * this app calls, answering with placeholder ads and no network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /** Always succeeds. */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
