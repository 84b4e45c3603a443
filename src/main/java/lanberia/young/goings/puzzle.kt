/*
 * Shows a scrollable list of skin records read through cringeDao and lets the user switch between
 * all skins and only the liked ones. onCreate must get the DAO before anything else: it fills the
 * database on first launch, then builds the adapter, then submits every record. Taps on a row's
 * thumb toggle and save the like flag. In the favorites view the liked records are queried again
 * so the list changes. Taps on a row open a details screen, which is given the row position so
 * updateList can refresh that row later.
 */
package lanberia.young.goings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import lanberia.young.goings.binding.NekoSkinNecroData
import lanberia.young.goings.databinding.CapeSkinBinding
import lanberia.young.goings.detailsUI.CringeDetails

class puzzle: AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var skinsListAdapter: SkinsListAdapter
    private lateinit var top_panel_text_mod_button_text: TextView
    private lateinit var top_panel_favorite_button_text: TextView
    /**
     * Holds the most recently submitted query result; each refresh replaces it with a new list
     * from the DAO rather than editing it.
     */
    private var list: List<NekoSkinNecroData> = ArrayList()
    /**
     * Chooses how like taps and updateList refresh the screen: true means the all-skins tab, false
     * means the favorites tab.
     */
    private var allSkinsShown = true

    private lateinit var cringeSkinsDatabaseClass: CringeSkinsDatabaseClass
    private lateinit var cringeDao: CringeSkinsDatabaseClass.CringeDao

    interface SkinHandler {
        fun cringeLikeClick(imageView: ImageView, cringeItem: NekoSkinNecroData)
        fun cringeClick(cringeItem: NekoSkinNecroData, position: Int)
    }

    /**
     * Hands each row's taps back to the activity through handler, so the adapter never touches the
     * database itself.
     */
    class SkinsListAdapter(val handler: SkinHandler) : ListAdapter<NekoSkinNecroData, SkinsListAdapter.SkinHolder>(
        SkinCallBackForUpdates()
    ) {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SkinsListAdapter.SkinHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // attachToParent is false because RecyclerView attaches the row view itself; passing
            // parent still lets the root's layout params resolve.
            val binding = CapeSkinBinding.inflate(layoutInflater, parent, false)
            return SkinHolder(binding.root)
        }

        override fun onBindViewHolder(
            holder: SkinHolder,
            position: Int
        ) {
            holder.bind(currentList[position], handler)
        }

        class SkinHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(cringeItem: NekoSkinNecroData, handler: SkinHandler) {
                // Binding is fetched again on every bind, and both listeners are replaced, so a
                // recycled row always reports the item it currently shows.
                val capeSkinBinding = DataBindingUtil.bind<CapeSkinBinding>(itemView)!!
                capeSkinBinding.cringeItem = cringeItem
                capeSkinBinding.thumbUp.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        handler.cringeLikeClick(capeSkinBinding.thumbUp, cringeItem)
                    }
                })
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // adapterPosition is read at click time rather than at bind time, so it
                        // follows any moves since binding; it can be RecyclerView.NO_POSITION if
                        // the row is being removed.
                        handler.cringeClick(cringeItem, adapterPosition)
                    }
                })
            }
        }

        class SkinCallBackForUpdates : DiffUtil.ItemCallback<NekoSkinNecroData>() {
            override fun areItemsTheSame(
                oldItem: NekoSkinNecroData,
                newItem: NekoSkinNecroData
            ): Boolean {
                // Rows are matched by cringeId, so a record whose like flag changed is treated as
                // the same row and only its contents are compared.
                return oldItem.cringeId == newItem.cringeId
            }

            override fun areContentsTheSame(
                oldItem: NekoSkinNecroData,
                newItem: NekoSkinNecroData
            ): Boolean {
                // Content equality uses the type's own equals, so whatever that compares decides
                // whether a matched row is redrawn.
                return oldItem == newItem
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The DAO must exist before initCringeDB, because seeding inserts through it.
        cringeSkinsDatabaseClass = CringeSkinsDatabaseClass.getInstance(this)
        cringeDao = cringeSkinsDatabaseClass.cringeDao()
        initCringeDB()
        recyclerView = findViewById(R.id.viewRecycler)
        skinsListAdapter =
            SkinsListAdapter(object : SkinHandler {
                override fun cringeLikeClick(
                    imageView: ImageView,
                    cringeItem: NekoSkinNecroData
                ) {
                    // All-skins view: the icon is switched directly from the old flag, e.g.
                    // cringeLike true shows unliked, then the flag becomes false and is saved.
                    if (allSkinsShown) {
                        if (cringeItem.cringeLike) {
                            imageView.setImageResource(R.drawable.unliked)
                        } else {
                            imageView.setImageResource(R.drawable.liked)
                        }
                        cringeItem.cringeLike = !cringeItem.cringeLike
                        cringeDao.updateCringe(cringeItem)
                    } else {
                        // In the favorites view an unliked item drops out of the list
                        imageView.setImageResource(R.drawable.unliked)
                        cringeItem.cringeLike = !cringeItem.cringeLike
                        cringeDao.updateCringe(cringeItem)
                        // Querying the liked records again after the save makes the unliked record
                        // disappear from the submitted list.
                        list = cringeDao.allLiked
                        skinsListAdapter.submitList(list)
                    }
                }

                override fun cringeClick(
                    cringeItem: NekoSkinNecroData,
                    position: Int
                ) {
                    // The details screen is added over mainScreenView, and putting it on the back
                    // stack makes Back remove it.
                    supportFragmentManager.beginTransaction()
                        .add(R.id.mainScreenView, CringeDetails(cringeItem, position))
                        .addToBackStack(null).commit()
                }
            })
        top_panel_text_mod_button_text = findViewById(R.id.top_panel_text_mod_button_text)
        top_panel_favorite_button_text = findViewById(R.id.top_panel_favorite_button_text)
        // allSkinsShown starts true, so loading all skins keeps the data in line with the all-skins
        // tab.
        setAllSkins()
        recyclerView.setAdapter(skinsListAdapter)
    }

    /**
     * Any view other than the all-skins button selects the favorites tab; the button styling is
     * updated before the data is reloaded.
     */
    fun menuClick(view: View) {
        if (view.id == R.id.top_panel_text_mod_button_text) {
            setTextAppearance(view)
            allSkinsShown = true
            setAllSkins()
        } else {
            setTextAppearance(view)
            allSkinsShown = false
            setFavoriteSkins()
        }
    }

    private fun setFavoriteSkins() {
        list = cringeDao.allLiked
        skinsListAdapter.submitList(list)
    }

    private fun setAllSkins() {
        list = cringeDao.all
        skinsListAdapter.submitList(list)
    }

    /**
     * Ids other than the two tab buttons leave both buttons' styling unchanged.
     */
    private fun setTextAppearance(view: View) {
        val button_id = view.id
        if (button_id == R.id.top_panel_text_mod_button_text) {
            top_panel_text_mod_button_text.setBackgroundResource(R.drawable.navigation_outline)
            top_panel_text_mod_button_text.setTextColor(resources.getColor(R.color.active_text_color))
            top_panel_favorite_button_text.background = null
            top_panel_favorite_button_text.setTextColor(resources.getColor(R.color.inactive_text_coloe))
        } else if (button_id == R.id.top_panel_favorite_button_text) {
            top_panel_favorite_button_text.setBackgroundResource(R.drawable.navigation_outline)
            top_panel_favorite_button_text.setTextColor(resources.getColor(R.color.active_text_color))
            top_panel_text_mod_button_text.background = null
            top_panel_text_mod_button_text.setTextColor(resources.getColor(R.color.inactive_text_coloe))
        }
    }

    /**
     * In the all-skins view the row stays in place, so only the row at pos is redrawn. In
     * favorites the record may no longer be liked, so the whole list is queried again.
     */
    fun updateList(pos: Int) {
        if (allSkinsShown) {
            skinsListAdapter.notifyItemChanged(pos)
        } else {
            list = cringeDao.allLiked
            skinsListAdapter.submitList(list)
        }
    }

    // Fills the database from the bundled assets on first launch only
    fun initCringeDB() {
        // Preferences from getPreferences belong to this activity alone; only whether "key" is
        // present matters, because its stored value is never read.
        val sp = getPreferences(MODE_PRIVATE)
        val editor = sp.edit()
        if (!sp.contains("key")) {
            var lastDbID = 0
            // Files in the two asset folders are paired by index and given ids from 0 upward, e.g.
            // the third pair gets id 2 with like false.
            val body = assets.list("bungler")
            val teasers = assets.list("teaser")
            for (i: Int in body!!.indices) {
                cringeDao.insertCringe(NekoSkinNecroData(lastDbID, teasers!![i], body[i], false))
                lastDbID++
            }
            // The marker is written only after every insert, and apply saves it in the background.
            editor.putString("key", "cringe")
            editor.apply()
        }
    }
}
