// Stand-in for the TV box and its remote: starts the real app (EvdaVelApp, MainActivity) under
// Robolectric with the stand-in panel on 127.0.0.1, and plays a user's steps from a text file.
// Not a test: the normal test run leaves it out; the README's start command runs it.
package com.evdavel.xp.driver

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.MainActivity
import com.evdavel.xp.standin.PanelStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppDriver {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val steps = File(System.getProperty("steps") ?: "stubs/example.steps").readLines()
        val panel = PanelStandIn(File(System.getProperty("panel") ?: "stubs/panel.json")).start()
        println("Stand-in panel at ${panel.baseUrl} (type it as the server URL)")
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("evdavel_prefs", Context.MODE_PRIVATE).edit()
            .putString("remote_api_url", "${panel.baseUrl}/api.php").commit()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        try {
            // {BASE} in a step stands for the stand-in's address, as in the data file
            for (line in steps.map { it.trim().replace("{BASE}", panel.baseUrl) }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
                println("> $line")
                val (verb, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                when (verb) {
                    "tap" -> compose.onNode(hasText(arg) or hasContentDescription(arg)).apply {
                        // Robolectric's screen is small: scroll the target into view when it can be
                        runCatching { performScrollTo() }
                    }.performClick()
                    "type" -> {
                        val (label, text) = arg.split(" = ", limit = 2)
                        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).apply {
                            runCatching { performScrollTo() }
                        }.performTextReplacement(text)
                    }
                    "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                    "wait" -> compose.waitUntil(20_000) {
                        compose.onAllNodes(hasText(arg, substring = true)).fetchSemanticsNodes().isNotEmpty()
                    }
                    "shot" -> scenario.onActivity { activity ->
                        val view = activity.window.decorView
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        view.draw(Canvas(bitmap))
                        val out = File("target/shots/$arg.png")
                        out.parentFile?.mkdirs()
                        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        println("wrote ${out.path}")
                    }
                    else -> error("unknown step: $line")
                }
                compose.waitForIdle()
                println("screen: " + texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString(" | "))
            }
            println("requests to the stand-in: ${panel.requests}")
        } finally {
            scenario.close()
            panel.stop()
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap { texts(it) }
}
