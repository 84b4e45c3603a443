/*
 * Detail screen for one skin: it shows the skin's teaser and body images from assets and a thumb
 * icon that toggles the like. A tap flips cringeLike on the held entity, redraws the icon, stores
 * the row through the DAO and then asks the activity to refresh list entry position. That position
 * is passed on unchanged and is not cringeId. The activity must be a puzzle, or the cast throws.
 */
package lanberia.young.goings.detailsUI

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import lanberia.young.goings.CringeSkinsDatabaseClass
import lanberia.young.goings.R
import lanberia.young.goings.binding.NekoSkinNecroData
import lanberia.young.goings.binding.loadAssetImage
import lanberia.young.goings.puzzle

class CringeDetails(private val cringeItem: NekoSkinNecroData, private val position: Int) :
    Fragment(R.layout.cringe_details) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadAssetImage(view.findViewById(R.id.detailsTeaser), "teaser/" + cringeItem.cringeTeaser)
        loadAssetImage(view.findViewById(R.id.detailsBody), "bungler/" + cringeItem.cringeBody)
        val thumbUp: ImageView = view.findViewById(R.id.thumbUp)
        showLike(thumbUp)
        thumbUp.setOnClickListener {
            cringeItem.cringeLike = !cringeItem.cringeLike
            showLike(thumbUp)
            CringeSkinsDatabaseClass.getInstance(requireContext()).cringeDao().updateCringe(cringeItem)
            (requireActivity() as puzzle).updateList(position)
        }
    }

    private fun showLike(thumbUp: ImageView) =
        thumbUp.setImageResource(if (cringeItem.cringeLike) R.drawable.liked else R.drawable.unliked)
}
