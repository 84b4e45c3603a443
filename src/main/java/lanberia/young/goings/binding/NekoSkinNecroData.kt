package lanberia.young.goings.binding

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One skin: its teaser (assets/teaser) and body (assets/bungler) file names and whether it is liked. */
@Entity
data class NekoSkinNecroData(
    @PrimaryKey val cringeId: Int,
    val cringeTeaser: String,
    val cringeBody: String,
    var cringeLike: Boolean
)
