package lanberia.young.goings

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts puzzle as Android's launcher does, from the manifest's launcher entry. */
fun launch(): puzzle {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activity = Class.forName(intent.component!!.className) as Class<puzzle>
    return Robolectric.buildActivity(activity, intent).setup().get().also { idle() }
}

/** Lets the list's background diffing, layout and data binding finish. */
fun idle() = repeat(5) {
    Thread.sleep(20)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/** The start command (README): launches the app and saves what the screen shows to target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val screen = launch().window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        FileOutputStream("target/screen.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
