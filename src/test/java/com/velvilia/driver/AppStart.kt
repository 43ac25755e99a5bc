package com.velvilia.driver

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): the app against the backend stand-in, through the splash screen;
 * prints the screen reached and saves a screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        val activity = launch()
        idleFor(4500)
        idleUntil { backend.requests.contains("POST /initialize") }
        idleFor(3000)
        val screen = activity.resources.getResourceEntryName(activity.destination()!!)
        val loginShown = activity.findViewById<View>(R.id.login_part)?.isShown == true
        println("Screen reached: $screen" + if (loginShown) " (login part shown)" else "")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
