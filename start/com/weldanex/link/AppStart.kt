package com.weldanex.link

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: the API stand-in, then SplashActivity under Robolectric (-Dlink= hands it a
 * meeting link), then the -Dsteps= a user takes, separated by ";":
 * click:ID, type:ID=TEXT ({sms:PHONE} is the last SMS code sent to PHONE), link:ID:N, item:LIST:ROW:CHILD,
 * swipe:ID:DX:DY, back, wait:MS, overlay:on|off, peer:USER:ACTION[=TEXT], api:PHONE:METHOD:PATH[?k=v&k=v].
 * Prints each screen reached and saves the last one as a PNG (-Dpng=, default target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        Driver.startServer()
        val driver = Driver()
        driver.launch(System.getProperty("link"))
        show(driver, "start")
        for (step in System.getProperty("steps").orEmpty().split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            run(driver, step)
            show(driver, step)
        }
        val png = File(System.getProperty("png", "target/screen.png"))
        if (driver.stack.isNotEmpty()) {
            driver.savePng(png)
            println("== saved ${png.absolutePath}")
        }
        driver.finish()
        Driver.server.stop()
    }

    private fun run(driver: Driver, step: String) {
        val (verb, rest) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val parts = rest.split(":")
        when (verb) {
            "click" -> driver.click(rest)
            "type" -> driver.type(rest.substringBefore("="), rest.substringAfter("=")
                .replace(Regex("\\{sms:(\\d+)\\}")) { Driver.server.lastCode(it.groupValues[1]) ?: "" })
            "link" -> driver.clickLink(parts[0], parts[1].toInt())
            "item" -> driver.clickItem(parts[0], parts[1].toInt(), parts[2])
            "swipe" -> driver.swipe(parts[0], parts[1].toFloat(), parts[2].toFloat())
            "back" -> driver.back()
            "wait" -> { driver.idle(rest.toLong()); driver.settle() }
            "overlay" -> driver.setOverlay(rest == "on")
            "peer" -> driver.peer(parts[0], parts[1].substringBefore("="), parts[1].substringAfter("=", ""))
            "api" -> {
                val path = parts.drop(2).joinToString(":")
                val form = path.substringAfter("?", "").split("&").filter { it.contains("=") }
                    .associate { it.substringBefore("=") to it.substringAfter("=") }
                println(driver.api(parts[0], parts[1], path.substringBefore("?"), form))
            }
            else -> throw IllegalArgumentException("unknown step $step")
        }
    }

    private fun show(driver: Driver, step: String) {
        if (driver.stack.isEmpty()) return println("== after $step: no screen is open")
        println("== after $step: ${driver.top.javaClass.simpleName}" + (driver.dialog()?.let { " + dialog" } ?: ""))
        driver.texts().forEach { println("   " + it.replace("\n", " / ")) }
    }
}
