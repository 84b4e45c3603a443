/*
 * Binding adapter that decodes an asset file into a bitmap, sets it on an ImageView, and closes
 * the stream after decoding.
 */
package lanberia.young.goings.binding

import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.databinding.BindingAdapter

/** Shows the image at [path] in the app's assets. */
@BindingAdapter("assetImage")
fun loadAssetImage(view: ImageView, path: String) {
    view.context.assets.open(path).use { view.setImageBitmap(BitmapFactory.decodeStream(it)) }
}
