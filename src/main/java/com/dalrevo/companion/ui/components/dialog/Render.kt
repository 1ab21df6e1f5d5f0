/*
 * Shows dialogs by writing their content into a shared DialogViewModel, which DialogPlaceholder
 * reads and draws wherever it is placed. ShowDialog also gives the controller a close callback
 * that clears that content.
 */
package com.dalrevo.companion.ui.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun ShowDialog(
    controller: DialogController,
    type: DialogType,
    model: DialogViewModel = viewModel(),
    content: @Composable (Modifier) -> Unit
){
    // Showing the dialog that is already open hides it instead
    when(model.dialogType){
        type -> {
            model.content.value = null
            model.dialogType = null
            // Returning here leaves the controller's close callback unchanged.
            return
        }
        else -> {
            model.dialogType = type
            model.content.value = content
        }
    }
    // Remembered per model, so the same close lambda survives recomposition.
    val close = remember(model) {
        {
            model.dialogType = null
            model.content.value = null
        }
    }
    controller.onClose = close
    model.controller = controller
}

@Composable
fun DialogPlaceholder(
    modifier: Modifier = Modifier,
    model: DialogViewModel = viewModel()
){
    // Draws nothing while content is null, and redraws when a dialog opens or closes.
    model.content.value?.invoke(modifier)
}
