package lanberia.young.goings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import lanberia.young.goings.binding.NekoSkinNecroData
import lanberia.young.goings.databinding.CapeSkinBinding
import lanberia.young.goings.detailsUI.CringeDetails

class puzzle: AppCompatActivity() {
    private lateinit var eminemRV: RecyclerView
    private lateinit var necroSkinsListAdapter: NecroSkinsListAdapter
    private lateinit var top_panel_text_mod_button_text: TextView
    private lateinit var top_panel_favorite_button_text: TextView
    private var list: List<NekoSkinNecroData> = ArrayList()
    /**
     * True while the all-skins tab is shown and false on the favorites tab; the like handler and
     * updateList both branch on it.
     */
    private var flag = true

    private lateinit var cringeSkinsDatabaseClass: CringeSkinsDatabaseClass
    private lateinit var cringeDao: CringeSkinsDatabaseClass.CringeDao

    interface NecroHandler {
        fun cringeLikeClick(imageView: ImageView, nekoSkinNecroData: NekoSkinNecroData)
        fun cringeClick(nekoSkinNecroData: NekoSkinNecroData, position: Int)
    }

    class NecroSkinsListAdapter(val param: NecroHandler) : ListAdapter<NekoSkinNecroData, NecroSkinsListAdapter.NecroCringeNecoHolder>(
        NecroCringeCallBackForUpdates()
    ) {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): NecroSkinsListAdapter.NecroCringeNecoHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = CapeSkinBinding.inflate(layoutInflater, parent, false) as CapeSkinBinding
            val view: View = binding.root
            return NecroCringeNecoHolder(view)
        }

        override fun onBindViewHolder(
            necoHolderNecro: NecroCringeNecoHolder,
            position: Int
        ) {
            val nekoSkinNecroData: NekoSkinNecroData = currentList[position]
            necoHolderNecro.bind(nekoSkinNecroData, param)
        }

        class NecroCringeNecoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Called on every bind, so both listeners are replaced and always point at the item
             * currently shown.
             */
            fun bind(nekoSkinNecroData: NekoSkinNecroData, param: NecroHandler) {
                val binding: ViewDataBinding = DataBindingUtil.bind<CapeSkinBinding>(itemView)!!
                val capeSkinBinding = binding as CapeSkinBinding
                capeSkinBinding.cringeItem = nekoSkinNecroData
                capeSkinBinding.thumbUp.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        param.cringeLikeClick(capeSkinBinding.thumbUp, nekoSkinNecroData)
                    }
                })
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The position is read at click time rather than captured at bind time, so
                        // it follows later moves; it is -1 if the holder has already left the
                        // adapter.
                        param.cringeClick(nekoSkinNecroData, adapterPosition)
                    }
                })
            }
        }

        class NecroCringeCallBackForUpdates : DiffUtil.ItemCallback<NekoSkinNecroData>() {
            override fun areItemsTheSame(
                oldItem: NekoSkinNecroData,
                newItem: NekoSkinNecroData
            ): Boolean {
                // Rows are matched by cringeId; equal ids with changed fields count as an update,
                // not a move.
                return oldItem.cringeId == newItem.cringeId
            }

            override fun areContentsTheSame(
                oldItem: NekoSkinNecroData,
                newItem: NekoSkinNecroData
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        cringeSkinsDatabaseClass = CringeSkinsDatabaseClass.getInstance(this)
        cringeDao = cringeSkinsDatabaseClass.cringeDao()
        // Seeding must run before the first query so that a first launch already shows the bundled
        // skins.
        initCringeDB()
        eminemRV = findViewById(R.id.viewRecycler)
        necroSkinsListAdapter =
            NecroSkinsListAdapter(object : NecroHandler {
                override fun cringeLikeClick(
                    imageView: ImageView,
                    nekoSkinNecroData: NekoSkinNecroData
                ) {
                    if (flag) {
                        if (nekoSkinNecroData.cringeLike) {
                            imageView.setImageResource(R.drawable.unliked)
                        } else {
                            imageView.setImageResource(R.drawable.liked)
                        }
                        nekoSkinNecroData.cringeLike = !nekoSkinNecroData.cringeLike
                        cringeDao.updateCringe(nekoSkinNecroData)
                    } else {
                        // In the favorites view an unliked item drops out of the list
                        imageView.setImageResource(R.drawable.unliked)
                        // Items here come from the liked set, so the toggle is expected to clear
                        // the like.
                        nekoSkinNecroData.cringeLike = !nekoSkinNecroData.cringeLike
                        cringeDao.updateCringe(nekoSkinNecroData)
                        list = cringeDao.allLiked
                        necroSkinsListAdapter.submitList(list)
                    }
                }

                override fun cringeClick(
                    nekoSkinNecroData: NekoSkinNecroData,
                    position: Int
                ) {
                    // The details fragment is added on top of the list rather than replacing it,
                    // and back pops it.
                    supportFragmentManager.beginTransaction()
                        .add(R.id.mainScreenView, CringeDetails(nekoSkinNecroData, position))
                        .addToBackStack(null).commit()
                }
            })
        top_panel_text_mod_button_text = findViewById(R.id.top_panel_text_mod_button_text)
        top_panel_favorite_button_text = findViewById(R.id.top_panel_favorite_button_text)
        // flag starts true, so loading all skins keeps the data in line with the all-skins tab.
        setAllSkins()
        eminemRV.setAdapter(necroSkinsListAdapter)
    }

    fun menuClick(view: View) {
        // Any view other than the all-skins button counts as the favorites tab.
        if (view.id == R.id.top_panel_text_mod_button_text) {
            setTextAppearance(view)
            flag = true
            setAllSkins()
        } else {
            setTextAppearance(view)
            flag = false
            setFavoriteSkins()
        }
    }

    private fun setFavoriteSkins() {
        list = cringeDao.allLiked
        necroSkinsListAdapter.submitList(list)
    }

    private fun setAllSkins() {
        list = cringeDao.all
        necroSkinsListAdapter.submitList(list)
    }

    private fun setTextAppearance(view: View) {
        val button_id = view.id
        // An id matching neither button leaves both styles untouched.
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

    fun updateList(pos: Int) {
        if (flag) {
            // In the all-skins tab the row stays in the list, so only its icon needs redrawing.
            necroSkinsListAdapter.notifyItemChanged(pos)
        } else {
            // In favorites the liked set is reloaded, so an item unliked elsewhere drops out.
            list = cringeDao.allLiked
            necroSkinsListAdapter.submitList(list)
        }
    }

    // Fills the database from the bundled assets on first launch only
    fun initCringeDB() {
        val sp = getPreferences(MODE_PRIVATE)
        val editor = sp.edit()
        if (!sp.contains("key")) {
            var lastDbID = 0
            // Skins are paired by index, so teaser i goes with bungler entry i; "teaser" needs at
            // least as many entries as "bungler".
            val body = assets.list("bungler")
            val teasers = assets.list("teaser")
            for (i: Int in body!!.indices) {
                // IDs run 0, 1, 2, … in the asset list order.
                var cringeSkinData = NekoSkinNecroData(lastDbID, teasers!![i], body[i], false)
                cringeDao.insertCringe(cringeSkinData)
                lastDbID++
            }
            // Only the presence of "key" is checked, not its value. It is written after every
            // insert, so a launch that stops mid-loop seeds again next time.
            editor.putString("key", "cringe")
            editor.apply()
        }
    }
}
