// Stand-in for the TV box and its remote: starts the real app (EvdaVelApp, MainActivity) under
// Robolectric with the stand-in panel on 127.0.0.1, and plays a user's steps from a text file.
// Not a test: the normal test run leaves it out; the README's start command runs it.
package com.evdavel.xp.driver

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.MainActivity
import com.evdavel.xp.standin.PanelStandIn
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
                passRealTime()
                val (verb, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                when (verb) {
                    "tap" -> {
                        // "TEXT #N" is the Nth match in screen order
                        val (text, nth) = Regex("(.*) #(\\d+)").matchEntire(arg)?.destructured?.let { (t, n) -> t to n.toInt() } ?: (arg to 1)
                        val target = hasText(text) or hasContentDescription(text)
                        scrollToward(target)
                        compose.onAllNodes(target)[nth - 1].apply {
                            // Robolectric's screen is small: scroll the target into view when it can be
                            runCatching { performScrollTo() }
                        }.performClick()
                    }
                    "type" -> {
                        val (label, text) = arg.split(" = ", limit = 2)
                        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).apply {
                            runCatching { performScrollTo() }
                        }.performTextReplacement(text)
                    }
                    "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                    "wait" -> {
                        val target = hasText(arg, substring = true)
                        val end = System.currentTimeMillis() + 20_000
                        while (!scrollToward(target)) {
                            check(System.currentTimeMillis() < end) { "not shown within 20 s: $arg" }
                            Thread.sleep(50)
                            passRealTime()
                            compose.waitForIdle()
                        }
                    }
                    // a user letting the device run, e.g. a movie play
                    "sleep" -> {
                        val end = System.currentTimeMillis() + (arg.toDouble() * 1000).toLong()
                        while (System.currentTimeMillis() < end) {
                            Thread.sleep(50)
                            passRealTime()
                        }
                    }
                    // the shown slider, set as dragging it does
                    "slide" -> compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
                        .performSemanticsAction(SemanticsActions.SetProgress) { it(arg.toFloat()) }
                    // the device rotated: its qualifiers change and the activity is recreated
                    "turn" -> {
                        RuntimeEnvironment.setQualifiers(if (arg == "land") "+land" else "+port")
                        scenario.recreate()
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
                // every window: the activity's and any dialog's
                val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
                println("screen: " + roots.flatMap { texts(it) }.joinToString(" | "))
            }
            println("requests to the stand-in: ${panel.requests}")
        } finally {
            scenario.close()
            panel.stop()
        }
    }

    private var lastTick = System.nanoTime()

    /**
     * The device's clock follows real time: the main looper is idled for the whole milliseconds passed since
     * the last call, and Compose's clock (its delays and animations) is advanced by the same, not rounded to frames.
     */
    private fun passRealTime() {
        val ms = (System.nanoTime() - lastTick) / 1_000_000
        lastTick += ms * 1_000_000
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.mainClock.advanceTimeBy(ms, ignoreFrameDuration = true)
    }

    /** When nothing matches, scrolls each lazy list or grid toward a match, as the remote's arrow keys would; true when one shows. */
    private fun scrollToward(target: SemanticsMatcher): Boolean {
        if (compose.onAllNodes(target).fetchSemanticsNodes().isNotEmpty()) return true
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        for (i in lists.fetchSemanticsNodes().indices) {
            runCatching { lists[i].performScrollToNode(target) }
            if (compose.onAllNodes(target).fetchSemanticsNodes().isNotEmpty()) return true
        }
        return false
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)
                ?.takeIf { SemanticsActions.SetProgress in node.config }
                ?.let { "[slider ${it.current}/${it.range.endInclusive}]" }) +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap { texts(it) }
}
