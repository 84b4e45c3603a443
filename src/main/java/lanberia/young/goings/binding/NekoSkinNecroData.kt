package lanberia.young.goings.binding

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One skin: its files in assets/teaser and assets/bungler, and whether it is liked. */
@Entity
data class NekoSkinNecroData(
    @PrimaryKey val cringeId: Int,
    val cringeTeaser: String,
    val cringeBody: String,
    var cringeLike: Boolean
)
