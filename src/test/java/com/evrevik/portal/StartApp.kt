package com.evrevik.portal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evrevik.portal.stub.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The program's start, with Robolectric as the host (README: Start): starts the stub server on the
 * port R.string.api_base_url names (or -Dstub.port), launches SplashActivity, starts the
 * MainActivity it asks for, lets it load, and writes what it shows to target/start.png. Not a
 * test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val port = System.getProperty("stub.port")
        val setting = ApplicationProvider.getApplicationContext<Context>().getString(R.string.api_base_url)
        val server = StubServer(port?.toInt() ?: Uri.parse(setting).port).start()
        if (port != null) System.setProperty("api_base_url", server.url) // another port than the setting's
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            ActivityScenario.launch<MainActivity>(shadowOf(splash).nextStartedActivity).onActivity { activity ->
                repeat(20) { Thread.sleep(100); ShadowLooper.idleMainLooper() } // the theme and page size load
                val view = activity.window.decorView
                val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(picture))
                val file = File("target/start.png")
                file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("MainActivity shows ${file.absolutePath}")
            }
        } finally {
            server.stop()
        }
    }
}
