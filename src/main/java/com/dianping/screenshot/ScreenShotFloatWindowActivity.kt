/*
 * Shows a small floating window with a thumbnail of a screenshot whose file path arrives in the
 * launching intent, next to an item view filled from ScreenShotManager. onCreate picks the theme
 * and reads the path, then initView sets up the views and schedules an automatic close, and
 * loadImg loads the thumbnail and retries on failure. onAttachedToWindow places the window against
 * the right edge of the screen. finish and onDestroy cancel the pending close, and onStop clears
 * isActive so queued retries stop reloading.
 */
package com.dianping.screenshot

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.dianping.dppos.R
import com.meituan.android.paladin.PaladinResources
import com.meituan.android.screenshot.manager.ScreenShotManager
import com.meituan.android.screenshot.utils.ImageUtils
import com.meituan.android.screenshot.view.ScreenShotFloatItemView
import com.squareup.picasso.Picasso
import com.squareup.picasso.k
import com.squareup.picasso.m

import java.io.File

class ScreenShotFloatWindowActivity : AppCompatActivity() {

    companion object {
        init {
            PaladinResources.register("b2ae326425b3ed958e877636724cad23")
        }
    }

    private var screenshotPic: ImageView? = null
    private var screenShotFloatItemView: ScreenShotFloatItemView? = null
    private var handler: Handler? = null
    private var picPath: String? = null
    /**
     * Set true in initView and false in onStop; each queued retry checks it, so no reload starts
     * once the activity has stopped.
     */
    private var isActive = false
    /**
     * Never reset, so at most five retries happen over the activity's life, which means up to six
     * load attempts in total.
     */
    private var tryCount = 0
    private val MAX_TRY_COUNT = 5
    /**
     * The isFinishing check keeps the timer from calling finish again on an activity that is
     * already closing.
     */
    private val finishRunnable = object : Runnable {
        override fun run() {
            if (!isFinishing) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // If reading the configured theme throws any exception, the base float theme is used
            // instead.
            setTheme(ScreenShotManager.getInstance().config.theme)
        } catch (e: Exception) {
            setTheme(R.style.ScreenshotFloatThemeBase)
        }
        // The window feature has to be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(PaladinResources.resolve(R.layout.screenshot_float_window))
        picPath = intent.getStringExtra("screen_shot_img_uri")
        // For a null or empty path the activity finishes before initView runs, so handler stays
        // null and the ?. calls in finish and onDestroy do nothing.
        if (TextUtils.isEmpty(picPath)) {
            finish()
            return
        }
        initView()
        loadImg(picPath)
    }

    private fun initView() {
        screenshotPic = findViewById(R.id.screenshot_pic) as ImageView
        screenShotFloatItemView = findViewById(R.id.screenshot_item_view) as ScreenShotFloatItemView
        // The item view gets the same path that the thumbnail is loaded from.
        screenShotFloatItemView?.setItems(ScreenShotManager.getInstance().screenShotItems, picPath)
        isActive = true
        handler = Handler()
        // Close the floating window automatically after 5 seconds
        handler?.postDelayed(finishRunnable, 5 * 1000L)
    }

    private fun loadImg(path: String?) {
        val file = File(path)
        val creator = Picasso.h(this).a(Uri.fromFile(file))
        // The thumbnail target is 84 by 52 dp, converted to pixels for this device.
        val imgWidth = ImageUtils.dpToPx(applicationContext, 84f)
        val imgHeight = ImageUtils.dpToPx(applicationContext, 52f)
        creator.b(imgWidth, imgHeight).a(object : m() {
            override fun onResourceReady(picassoDrawable: k, from: Picasso.LoadedFrom) {
                screenshotPic!!.setImageDrawable(picassoDrawable)
            }

            override fun onLoadFailed(e: Exception, errorDrawable: Drawable) {
                super.onLoadFailed(e, errorDrawable)
                // Retry loading up to MAX_TRY_COUNT times while the activity is active
                if (tryCount < MAX_TRY_COUNT) {
                    tryCount += 1
                    // The retry is posted on the image view 100 ms later and only reloads while
                    // isActive is still true.
                    screenshotPic!!.postDelayed(object : Runnable {
                        override fun run() {
                            if (isActive) {
                                loadImg(picPath)
                            }
                        }
                    }, 100)

                }
            }
        })

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A colour value of 0 is fully transparent, so only the layout's own content is visible.
        window.decorView.setBackgroundColor(0)
        val lp = window.attributes
        // With right gravity, x is the offset from the right edge, so the window sits 12 dp in
        // from that side and is centred vertically.
        lp.x = ImageUtils.dpToPx(applicationContext, 12f)
        lp.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        lp.width = ImageUtils.dpToPx(applicationContext, 118f)
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    override fun finish() {
        // Removes the pending auto close so it cannot fire after the activity is closed some other
        // way.
        handler?.removeCallbacks(finishRunnable)
        super.finish()
    }

    override fun onStop() {
        super.onStop()
        isActive = false
    }

    override fun onDestroy() {
        // Also cancels it here, for a destroy that does not pass through finish.
        handler?.removeCallbacks(finishRunnable)
        super.onDestroy()
    }
}
