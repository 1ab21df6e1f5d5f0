/*
 * Holds the dialog state shared by ShowDialog and DialogPlaceholder; only content is observable
 * state, so changing dialogType or controller alone triggers no recomposition.
 */
package com.dalrevo.companion.ui.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel

class DialogViewModel : ViewModel(){
    var content = mutableStateOf<(@Composable (Modifier) -> Unit)?>(null)
    var dialogType: DialogType? = null
    var controller: DialogController? = null
}
