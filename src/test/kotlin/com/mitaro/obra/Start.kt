/*
 * Launches MainActivity under Robolectric with native graphics and prints every text and content
 * description from the unmerged semantics tree. It then draws the window's decor view into a PNG.
 * main runs just this class through JUnitCore and sets the exit code from the result.
 */
package com.mitaro.obra

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Arranque de la app (no es un test: surefire no lo corre). Imprime los textos de la pantalla y guarda un PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun show() {
        // Lets composition and layout settle first, so the semantics tree is filled and the decor
        // view has a size; createBitmap rejects a zero width or height.
        rule.waitForIdle()
        val texts = mutableListOf<String>()
        // Walks depth first, so a parent's texts come before its children's; descriptions are
        // bracketed to tell icons from visible text.
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
            n.children.forEach { walk(it) }
        }
        // The unmerged tree keeps texts inside merged nodes, such as a button's label, as nodes of
        // their own.
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("SCREEN TEXTS: " + texts.joinToString(" | "))
        // The path is set with -Dscreenshot; the parent folder is not created, so it must already
        // exist.
        val out = File(System.getProperty("screenshot", "target/screen.png")).absoluteFile
        val v = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT: $out ${bmp.width}x${bmp.height}")
    }
}

fun main() {
    // Failures print with their stack trace, and the process exits 0 on success and 1 otherwise.
    val r = JUnitCore.runClasses(StartScreen::class.java)
    r.failures.forEach { println("FAILED: ${it.trace}") }
    System.exit(if (r.wasSuccessful()) 0 else 1)
}
