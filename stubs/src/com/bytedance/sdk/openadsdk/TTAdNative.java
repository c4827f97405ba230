/*
 * Plain stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the SDK: only the members
 * this app calls, answering with placeholder ads and no network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    /** Answers on the main thread with as many placeholders as the slot asks for. */
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        handler.post(() -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(TTNativeExpressAd.placeholder(context, slot)));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /** Answers at once on the main thread, so the timeout never fires; the splash fills its holder. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        handler.post(() -> {
            TTSplashAd ad = new TTSplashAd(TTNativeExpressAd.placeholder(context, new AdSlot()));
            listener.onSplashAdLoad(ad);
            ad.start();
        });
    }
}
