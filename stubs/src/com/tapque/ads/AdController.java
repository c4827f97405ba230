/*
 * Plain stand-in for the Tapque ad mediation SDK (com.tapque.ads), not the SDK: only the members this
 * app calls. Init succeeds, a placeholder banner shows, interstitials and reward videos are always
 * available, and showing one reports open, then (reward only) complete, then close. No network.
 */
package com.tapque.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdController {
    private static final AdController INSTANCE = new AdController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardVideoStateStateListener rewardStateListener;
    private View banner;

    public interface VideoAdListener {
        void onOpen();

        void onClose();

        void omComplete();
    }

    public interface RewardVideoStateStateListener {
        void onLoaded();

        void onFailed(String msg);
    }

    public interface MediationListener {
        void onInitSucceed();

        void onFailed(String e);
    }

    public static AdController instance() {
        return INSTANCE;
    }

    /** Succeeds on the main looper; then the reward video counts as loaded. */
    public void init(Context context, boolean debug, boolean test, MediationListener listener) {
        // Ignores context and the debug and test flags and never calls onFailed, unlike the SDK,
        // whose init can fail.
        handler.post(() -> {
            listener.onInitSucceed();
            if (rewardStateListener != null) rewardStateListener.onLoaded();
        });
    }

    public void setRewardVideoStateStateListener(RewardVideoStateStateListener listener) {
        rewardStateListener = listener;
    }

    /** Puts a solid 50 dp block with the word AD into the container. */
    public void showBanner(Activity activity, ViewGroup container) {
        hideBanner();
        TextView view = new TextView(activity);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF546E7A);
        view.setGravity(Gravity.CENTER);
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        banner = view;
    }

    public void hideBanner() {
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }

    public boolean hasInterstitial(Activity activity) {
        // Always true whatever was loaded, where the SDK answers by its loaded state.
        return true;
    }

    public void showInterstitial(Activity activity, VideoAdListener listener) {
        handler.post(listener::onOpen);
        handler.post(listener::onClose);
    }

    public boolean hasRewardVideo(Activity activity) {
        return true;
    }

    public void showRewardVideo(Activity activity, VideoAdListener listener) {
        // Shows nothing and posts open, complete and close back to back, where the SDK plays a
        // full-screen video and reports completion only once it is watched.
        handler.post(listener::onOpen);
        handler.post(listener::omComplete);
        handler.post(listener::onClose);
    }
}
