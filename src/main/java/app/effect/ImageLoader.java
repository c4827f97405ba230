/*
 * Loads a URL into an ImageView with Glide, using placeholder and error drawables; exceptions
 * thrown while starting the request are printed and swallowed.
 */
package app.effect;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView into, @DrawableRes int holderRes, @DrawableRes int errorRes) {
        try {
            Glide.with(context).load(url).placeholder(holderRes).error(errorRes).into(into);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
