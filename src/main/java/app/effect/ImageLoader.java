package app.effect;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView into, @DrawableRes int holderRes, @DrawableRes int errorRes) {
        // Any exception from the load chain is caught and printed, so callers never see it.
        try {
            f.c.a.c.t(context).s(url).U(holderRes).i(errorRes).u0(into);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
