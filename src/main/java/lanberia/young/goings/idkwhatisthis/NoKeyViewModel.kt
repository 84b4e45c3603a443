/*
 * Empty view model, holding no state, obtained by the NoIdea fragment.
 */
package lanberia.young.goings.idkwhatisthis

import androidx.lifecycle.ViewModel

class NoKeyViewModel : ViewModel()
