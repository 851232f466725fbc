package backend

import android.os.Looper
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Lets the SDK's report timers run, moving the clock a second at a time, until the stand-in holds an
 * event of this kind that matches; fails after 100 s of the SDK's time.
 */
fun BackEnd.awaitReport(kind: String, match: (JSONObject) -> Boolean): JSONObject {
    val events = ReportEndpoints.received(this, kind)
    repeat(100) {
        synchronized(events) { events.firstOrNull(match) }?.let { return it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(50)
    }
    throw AssertionError("no $kind report came")
}

/** Waits, as awaitReport does, until the condition holds. */
fun awaitTrue(what: String, condition: () -> Boolean) {
    repeat(100) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(50)
    }
    throw AssertionError(what)
}
