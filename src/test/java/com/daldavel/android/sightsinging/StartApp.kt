/*
 * Launches the app the way the launcher would, then saves and prints what the first screen shows.
 * It reads the launch intent from the manifest and builds that activity through its full
 * Robolectric lifecycle. It then idles the main looper, draws the decor view into a bitmap, writes
 * it as a PNG and prints the visible texts. The qualifiers fix a 360x640 dp screen at xhdpi,
 * 720x1280 px. Native graphics mode makes drawing produce real pixels.
 */
package com.daldavel.android.sightsinging

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (README), not a test: opens the launcher activity the way Android does, through
 * the manifest's Application, draws the screen to target/start/screen.png and prints its texts.
 * Surefire leaves it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Null when the manifest declares no launcher activity, in which case the !! fails the
        // run.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // Runs work posted during setup so the drawing reflects the settled screen.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start/screen.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${app.javaClass.simpleName} -> ${activityClass.simpleName}, screen: ${out.absolutePath}")
        // Depth-first in child order. Hidden views and everything under them are skipped, and
        // blank texts are dropped.
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        texts(root).forEach { println("  $it") }
    }
}
