/*
 * Plain stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the SDK: only the members
 * this app calls, answering with placeholder ads and no network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The placeholders need no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
