/*
 * Answers MediaStore image queries and media scans under Robolectric with a ContentProvider
 * registered under the MediaStore authority. serve must run first: it sets the shared folder and
 * registers the provider, and query then builds one row for each picture file found under that
 * folder. The folder lives in the companion object, so a later serve call changes it for every
 * query.
 */
package com.pelvenia.color.paint.creationphoto.host

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * Host stand-in for the media provider, which Robolectric lacks: the images table over the picture
 * files of one folder (its subfolders are albums), with the columns the album reads, and the
 * media scan.
 */
class MediaStoreStandIn : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // Without a projection the cursor has the DATA column only.
        val columns = projection ?: arrayOf(MediaStore.Images.Media.DATA)
        val cursor = MatrixCursor(columns)
        // walkTopDown also enters subfolders; the extension check ignores case, and with no folder
        // set the cursor is empty. Selection, arguments and sort order are ignored, so every query
        // lists all the pictures in walk order.
        folder?.walkTopDown()?.filter { it.isFile && it.extension.lowercase() in setOf("jpg", "jpeg", "png") }?.forEach { file ->
            cursor.addRow(columns.map {
                // Any other column asked for reads 0.
                when (it) {
                    MediaStore.Images.Media.DATA -> file.absolutePath
                    MediaStore.Images.Media.SIZE -> file.length()
                    // Seconds from File's milliseconds: 1500 ms gives 1.
                    MediaStore.Images.Media.DATE_MODIFIED -> file.lastModified() / 1000
                    else -> 0
                }
            })
        }
        return cursor
    }

    /** The scan that MediaScannerConnection asks for: the file's row is its path. */
    override fun call(method: String, arg: String?, extras: Bundle?) =
        Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(File(arg!!))) }

    /**
     * Writes change nothing: insert gives no Uri, and delete and update report zero rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private var folder: File? = null

        /** Serves the pictures under [photos] as the device's images. */
        fun serve(photos: File) {
            folder = photos
            // From here on, resolvers in the test reach this provider under MediaStore.AUTHORITY.
            Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        }
    }
}
