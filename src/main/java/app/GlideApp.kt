/*
 * Both overloads return Glide's own RequestManager, tied to the lifecycle of the given context or
 * view.
 */
package app

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Glide's generated API entry, written by hand because no annotation processor runs in this build.
 */
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)

    fun with(view: View): RequestManager = Glide.with(view)
}
