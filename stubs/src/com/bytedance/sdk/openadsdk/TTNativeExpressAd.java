/*
 * Plain stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the SDK: only the members
 * this app calls, answering with placeholder ads and no network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final View view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(View view) {
        this.view = view;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** A solid block with the word AD, sized as the slot accepts (express size in dp, else image size in px). */
    static View placeholder(Context context, AdSlot slot) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = slot.expressWidth > 0 ? (int) (slot.expressWidth * density) : slot.imageWidth > 0 ? slot.imageWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = slot.expressHeight > 0 ? (int) (slot.expressHeight * density) : slot.imageHeight > 0 ? slot.imageHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextSize(32);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF546E7A);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        return view;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The placeholder is no download ad, so this listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getInteractionType() {
        // Returns a fixed type for every ad, whereas the SDK reports the type of the ad it loaded.
        return 2;
    }

    /** Reports render success with the placeholder view, taken out of any earlier holder. */
    public void render() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (listener != null) {
            // Reports success at once, on the calling thread and with the layout size, and never
            // calls onRenderFail or onAdShow, unlike the SDK, which renders asynchronously.
            listener.onRenderSuccess(view, view.getLayoutParams().width, view.getLayoutParams().height);
        }
    }

    public void destroy() {
    }
}
