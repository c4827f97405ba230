/*
 * Plain stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the SDK: only the members
 * this app calls, answering with placeholder ads and no network.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * start() posts onAdShow right away instead of waiting for the view to reach the screen, and never
 * calls onAdSkip or onAdClicked, which the SDK can call.
 */
public class TTSplashAd {
    /** How long the placeholder splash stays before it reports time-over. */
    static final long SHOW_MILLIS = 3000;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;

    TTSplashAd(View view) {
        this.view = view;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** The placeholder is no download ad, so this listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getInteractionType() {
        return 2;
    }

    /** After the view is handed over: reports shown, then time-over after SHOW_MILLIS. */
    void start() {
        handler.post(() -> {
            if (listener != null) listener.onAdShow(view, getInteractionType());
        });
        handler.postDelayed(() -> {
            if (listener != null) listener.onAdTimeOver();
        }, SHOW_MILLIS);
    }
}
