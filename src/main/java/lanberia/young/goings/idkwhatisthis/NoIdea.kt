/*
 * Shows a fragment built from a fixed layout and gives it its own view model once the host
 * activity exists.
 */
package lanberia.young.goings.idkwhatisthis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import lanberia.young.goings.R

class NoIdea : Fragment() {

    companion object {
        fun newInstance() = NoIdea()
    }

    private lateinit var viewModel: NoKeyViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.i_d_k_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping the provider to this fragment keeps one model instance across configuration
        // changes.
        viewModel = ViewModelProvider(this).get(NoKeyViewModel::class.java)
    }

}
