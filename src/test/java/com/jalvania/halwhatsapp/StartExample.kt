/*
 * The start example (README's start command): plays the host's part, as Android would, with the
 * replacement servers running: launches MainActivity, lets it settle, writes a PNG of the screen
 * to target/screens/start.png and prints the texts on screen; then continues free and does the
 * same for the home screen (home.png).
 */
package com.jalvania.halwhatsapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.jalvania.halwhatsapp.stubs.StubServers
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    init {
        StubServers.start()
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        show("start")
        app.onNodeWithText("المتابعة بالخطة المجانية").performClick()
        show("home")
    }

    private fun show(name: String) {
        app.waitForIdle()
        File("target/screens").mkdirs()
        app.runOnUiThread {
            val view = app.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen written to target/screens/$name.png. Texts on screen:")
        fun print(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
            node.children.forEach(::print)
        }
        print(app.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }
}
