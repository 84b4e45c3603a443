/*
 * Robolectric tests that drive the app through its launcher activity with native graphics, so
 * decoded bitmaps and drawn views carry real pixels. Each PuzzleTest case drops the cached
 * database and launches the activity. It then acts only through taps followed by idle(), and
 * checks the DAO for what was stored and the RecyclerView's adapter for what is shown. Images are
 * compared by their centre pixel against the asset files, and icons by the drawable's shared
 * constant state.
 */
package lanberia.young.goings

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import java.io.FileOutputStream
import java.time.Duration
import lanberia.young.goings.binding.NekoSkinNecroData
import lanberia.young.goings.idkwhatisthis.NoIdea
import lanberia.young.goings.idkwhatisthis.NoKeyViewModel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the manifest's launcher activity, as Android's launcher does. */
fun launch(): puzzle {
    val app = RuntimeEnvironment.getApplication()
    // Uses whichever activity the manifest marks as launcher; asSubclass throws ClassCastException
    // if it is not a puzzle.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Class.forName(intent.component!!.className).asSubclass(puzzle::class.java)
    return Robolectric.buildActivity(activity, intent).setup().get().also { idle() }
}

/** Lets the list's background diffing, layout and data binding finish. */
fun idle() = repeat(5) {
    // The sleep gives background threads time to post their results, and idleFor then runs
    // main-looper tasks due within 100 ms; five rounds let results that post further work settle.
    Thread.sleep(20)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/** The README's start command: launches the app and saves the screen to target/screen.png. */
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PuzzleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = CringeSkinsDatabaseClass.getInstance(app).cringeDao()
    private lateinit var activity: puzzle
    private val all get() = activity.findViewById<TextView>(R.id.top_panel_text_mod_button_text)
    private val favorites get() = activity.findViewById<TextView>(R.id.top_panel_favorite_button_text)

    @Before
    fun launchOnFreshDatabase() {
        // The companion's private instance is kept as a static field of the outer class; clearing
        // it makes getInstance build a database for this test's application instead of returning
        // one cached earlier.
        CringeSkinsDatabaseClass::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }
        activity = launch()
    }

    private fun Bitmap.center() = getPixel(width / 2, height / 2)
    private fun asset(path: String) = BitmapFactory.decodeStream(app.assets.open(path)).center()
    private fun ImageView.color() = (drawable as BitmapDrawable).bitmap.center()
    /**
     * Drawables loaded from the same resource share a ConstantState, so this tells which icon is
     * set without comparing pixels.
     */
    private fun ImageView.shows(id: Int) = drawable.constantState == app.getDrawable(id)!!.constantState
    private fun View.thumbUp() = findViewById<ImageView>(R.id.thumbUp)
    private fun list() = activity.findViewById<RecyclerView>(R.id.viewRecycler)
    private fun row(i: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView
    private fun shownIds() = (list().adapter as puzzle.SkinsListAdapter).currentList.map { it.cringeId }
    private fun tap(view: View) = view.performClick().also { idle() }

    @Test
    fun firstLaunchSeedsAssetsOnceAndRowsShowPreviews() {
        val bodies = app.assets.list("bungler")!!
        val teasers = app.assets.list("teaser")!!
        // Seeding pairs the i-th entries of both asset listings, so skin 0 gets teasers[0] and
        // bodies[0], unliked, and ids count from 0.
        assertEquals(bodies.indices.map { NekoSkinNecroData(it, teasers[it], bodies[it], false) }, dao.all)
        assertEquals(teasers.map { asset("teaser/$it") }, teasers.indices.map { ((row(it) as ViewGroup).getChildAt(0) as ImageView).color() })
        // The second launch must not reseed an empty table, so the seeding check cannot rest on
        // the table's row count.
        CringeSkinsDatabaseClass.getInstance(app).clearAllTables()
        launch()
        assertEquals(0, dao.all.size)
    }

    @Test
    fun likeInAllSkinsFlipsIconAndIsStored() {
        val thumbUp = row(1).thumbUp()
        tap(thumbUp)
        assertTrue(thumbUp.shows(R.drawable.liked))
        activity = launch()
        assertTrue(row(1).thumbUp().shows(R.drawable.liked))
        // thumbUp still belongs to the first activity; its click writes to the same database, so
        // index 1 reads back unliked.
        tap(thumbUp)
        assertTrue(thumbUp.shows(R.drawable.unliked))
        assertFalse(dao.all[1].cringeLike)
    }

    private fun assertActive(active: TextView, inactive: TextView) {
        assertNull(inactive.background)
        assertNotNull(active.background)
        assertEquals(app.getColor(R.color.active_text_color), active.currentTextColor)
        assertEquals(app.getColor(R.color.inactive_text_coloe), inactive.currentTextColor)
    }

    @Test
    fun tabsShowTheirSetAndSwapStyles() {
        assertActive(all, favorites)
        tap(row(2).thumbUp())
        // Tapping the already active tab a second time must leave both the set and the styles
        // unchanged.
        repeat(2) {
            tap(favorites)
            assertEquals(listOf(2), shownIds())
            assertActive(favorites, all)
        }
        tap(all)
        assertEquals(listOf(0, 1, 2), shownIds())
        assertActive(all, favorites)
    }

    @Test
    fun unlikeInFavoritesIsStoredAndDropsSkin() {
        tap(row(0).thumbUp())
        tap(row(2).thumbUp())
        tap(favorites)
        // In the favorites tab row 0 is skin 0, since only ids 0 and 2 are shown; unliking it
        // removes it from the tab.
        tap(row(0).thumbUp())
        assertFalse(dao.all[0].cringeLike)
        assertEquals(listOf(2), shownIds())
    }

    private fun details(row: Int): View {
        tap(row(row))
        return activity.supportFragmentManager.findFragmentById(R.id.mainScreenView)!!.requireView()
    }

    @Test
    fun likeInDetailsIsStoredAndTheListFollowsInBothTabs() {
        val details = details(1)
        assertEquals(asset("bungler/" + dao.all[1].cringeBody), details.findViewById<ImageView>(R.id.detailsBody).color())
        tap(details.thumbUp())
        assertTrue(details.thumbUp().shows(R.drawable.liked))
        assertTrue(row(1).thumbUp().shows(R.drawable.liked))
        // Back must pop the details fragment, which detaches its view from the window.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(details.isAttachedToWindow)
        tap(favorites)
        // Only skin 1 is liked now, so favorites row 0 is skin 1; unliking it from details leaves
        // the tab empty.
        tap(details(0).thumbUp())
        assertFalse(dao.all[1].cringeLike)
        assertEquals(emptyList<Int>(), shownIds())
    }

    @Test
    fun noIdeaShowsItsViewAndHoldsItsViewModel() {
        val noIdea = NoIdea.newInstance()
        activity.supportFragmentManager.beginTransaction().add(R.id.mainScreenView, noIdea).commitNow()
        assertTrue(noIdea.requireView().isShown)
        val viewModel = NoIdea::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(noIdea)
        // The same instance means the fragment took its view model from its own ViewModelStore
        // under the default key.
        assertSame(ViewModelProvider(noIdea)[NoKeyViewModel::class.java], viewModel)
    }
}
