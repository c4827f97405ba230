/*
 * Tests saving and sharing in ImageEffectActivity with one 300x400 photo. @Before fills Room from
 * StandInServer and serves public Pictures as the media store, and adsOn brings ads up.
 * Alphabetical order runs adsOffSaves… and exitHintBeforeSave before the first adsOn call. The
 * tests expect a 1440 short side and no watermark without ads, and an 800 short side with
 * watermark plus a share page carrying an ad with ads. Removing the watermark through the reward
 * video rewrites the file at 1440.
 */
package com.pelvenia.color.paint.creationphoto.activity

import ad.loader.AdManager
import ad.loader.PangleAdLoader
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.content.repository.ContentRepository
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.MediaStoreStandIn
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import com.pelvenia.color.paint.piczoo.ImageEffectActivity
import com.photoeditor.creationphoto.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.min
import app.net.api.ContentApi

/**
 * Save and share, through the collage editor (ImageEffectActivity, an ActivityEdit) with one photo.
 * Ads stay on in a JVM once the splash has loaded them, so the test without ads runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ActivityEditTest {
    private val host = AppHost()
    private val app get() = host.app
    private val pictures get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

    @Before
    fun setUp() {
        StandInServer.start()
        runBlocking {
            // The !! fails setup outright when the category fetch returns null.
            ContentRepository.insertCategories(ContentApi.fetchCategories()!!)
            ContentRepository.insertItems(ContentApi.fetchBusinessPackages())
        }
        // Published saves land in Pictures, where save() and the tests look for them.
        MediaStoreStandIn.serve(pictures)
    }

    /** As the splash does on the default channel: the detail pool (which ads-ready reads) and the share pool. */
    private fun adsOn() {
        // init comes before the loads. settle lets them finish before the editor opens.
        PangleAdLoader.init(app)
        AdManager.loadDetailAd(app)
        AdManager.loadShareAd(app)
        host.settle()
    }

    /** Opens the collage editor on one photo. */
    private fun open(): ImageEffectActivity {
        val photo = File(app.cacheDir, "photo.png")
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 160, 90)) }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // imagePath is an array even for a single photo.
        host.launch(Intent(app, ImageEffectActivity::class.java).putExtra("imagePath", arrayOf(photo.path)))
        return host.top as ImageEffectActivity
    }

    /** Saves in the open editor, and gives the file written to the gallery. */
    private fun save(): File {
        host.tap("iv_edit_save")
        // The saving view must already be shown straight after the tap.
        assertTrue(host.find("v_media_save").isShown)
        written()
        // single() fails if two files share the prefix, which is why the reward test filters out
        // its first file.
        return pictures.listFiles()!!.single { it.name.startsWith("创意P图_") }
    }

    private fun thumbnail() = host.top.findViewById<ImageView>(R.id.iv_share_thumbnail)

    /** Waits until the save in progress has published the file and shows its thumbnail. */
    private fun written() {
        // Waits up to about 10 s while the thumbnail has no bitmap. Tests clear the thumbnail
        // before each new save, so the wait is for that save.
        repeat(100) { if ((thumbnail()?.drawable as? BitmapDrawable)?.bitmap == null) host.waitFor(0.1) }
    }

    /** Short side of the saved picture, and whether the watermark sits at its bottom right. */
    private fun saved(file: File): Pair<Int, Boolean> {
        val picture = BitmapFactory.decodeFile(file.path)
        val mark = BitmapFactory.decodeResource(app.resources, R.drawable.new_android100_23)
        // The mark is expected scaled by the smaller of 30% of each side over the mark size plus
        // 1, and centred half a scaled mark in from 97% of each side. For example, a 100x50 mark
        // on an 800x1000 picture gives ratio min(240/101, 300/51) ≈ 2.38, so x ≈ 776 - 120 = 656
        // and y ≈ 970 - 61 = 909.
        val ratio = min(picture.width * 0.3f / (mark.width + 1), picture.height * 0.3f / (mark.height + 1))
        val x = picture.width * 0.97f - (mark.width + 1) * ratio / 2
        val y = picture.height * 0.97f - (mark.height + 1) * ratio / 2
        // The mark is a translucent blue block: blue shows through over any photo colour.
        val p = picture.getPixel(x.toInt(), y.toInt())
        // Blue must exceed both green and red by more than 50. The photo's (40, 160, 90) does not,
        // so only the mark gives true.
        val blue = Color.blue(p) > Color.green(p) + 50 && Color.blue(p) > Color.red(p) + 50
        // The short side tells the sizes apart: 1440 without the mark, 800 with it.
        return min(picture.width, picture.height) to blue
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun adsOffSavesWithoutWatermarkAndBackLeavesAtOnce() {
        val editor = open()
        val file = save()
        assertEquals(1440 to false, saved(file))
        host.tap("v_remove_watermark")
        // Removing a watermark that was never added only shows the saved toast.
        assertEquals(app.getString(R.string.saved), toast())
        host.tap("iv_share_back")
        host.tap("iv_edit_back")
        // Already saved, so back leaves at once with no dialog.
        assertTrue(editor.isFinishing)
    }

    @Test
    fun savesToGalleryWithWatermarkThenSharePage() {
        adsOn()
        val editor = open()
        val file = save()
        assertEquals(app.getString(R.string.save_hint), toast())
        assertEquals(800 to true, saved(file))
        // The share page: four recommendations, an ad after the third.
        val list = host.find("rl_share_recommend") as RecyclerView
        // Type 0 at position 3 is the ad, placed after the third of the four recommendations.
        assertEquals(listOf(1, 1, 1, 0, 1), (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) })
        // Scrolling binds a holder at position 3 before it is read.
        list.scrollToPosition(3)
        host.waitFor(0.1)
        val ad = list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<ViewGroup>(R.id.v_share_native_holder)
        assertEquals("AD", (ad.getChildAt(0) as TextView).text)
        host.tap("tv_share_wechat_friend")
        // Without the package, sharing shows a toast instead of starting anything.
        assertEquals(app.getString(R.string.not_install_wechat), toast())
        host.tap("iv_share_home")
        assertTrue(editor.isFinishing)
    }

    @Test
    fun exitHintBeforeSave() {
        val editor = open()
        host.tap("iv_edit_back")
        host.tap("dialog_save_negative")
        assertFalse(editor.isFinishing)
        // windows() covers every window, including the dialog's, so this shows the dialog closed.
        assertFalse(host.windows().any { it.findViewById<View>(R.id.dialog_save_positive) != null })
        host.tap("iv_edit_back")
        host.tap("dialog_save_positive")
        assertTrue(editor.isFinishing)
    }

    @Test
    fun rewardVideoResavesWithoutWatermarkAndBackClosesAfterInterstitial() {
        adsOn()
        val editor = open()
        val file = save()
        // Cleared so that written() waits for the rewrite, not the earlier thumbnail.
        thumbnail()!!.setImageDrawable(null)
        host.tap("v_remove_watermark")
        written()
        // The same file is rewritten at 1440 without the mark.
        assertEquals(1440 to false, saved(file))
        host.tap("v_remove_watermark")
        // A second removal finds no mark and only shows the saved toast.
        assertEquals(app.getString(R.string.saved), toast())
        // saved again after going back: a new file, watermarked until it too is removed
        host.tap("iv_share_back")
        thumbnail()!!.setImageDrawable(null)
        host.tap("iv_edit_save")
        written()
        // The second save writes a new file beside the first.
        val again = pictures.listFiles()!!.single { it.name.startsWith("创意P图_") && it != file }
        assertEquals(800 to true, saved(again))
        thumbnail()!!.setImageDrawable(null)
        host.tap("v_remove_watermark")
        written()
        assertEquals(1440 to false, saved(again))
        // performClick rather than tap: the editor is not finishing right after the click, only
        // after pending work runs.
        host.find("iv_edit_back").performClick()
        assertFalse(editor.isFinishing)
        host.settle()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun shareGoesToWeChatWhenInstalledToSystemShareAndToRecommendedTemplate() {
        // Registers the package with Robolectric's package manager, so the install check finds it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        open()
        val uri = Uri.fromFile(save())
        host.find("tv_share_wechat_friend").performClick()
        // nextStartedActivity returns the recorded intent, and nothing is launched.
        val friend = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.component!!.className)
        // The shared stream is the file uri of the saved picture.
        assertEquals(uri, friend.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        host.find("iv_share_wechat_moment").performClick()
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(app).nextStartedActivity.component!!.className)
        host.find("tv_share_more").performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the SEND intent in EXTRA_INTENT, and that intent's stream is the saved
        // file.
        assertEquals(uri, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        (host.find("rl_share_recommend") as RecyclerView).getChildAt(0).performClick()
        host.settle()
        assertTrue(host.top is ActivityHomeDetail)
    }
}
