/*
 * Adds the main camera widget to the model on each true availability value; false is ignored, so
 * nothing here removes the widget.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.camera.CameraWidget
import kotlinx.coroutines.flow.FlowCollector

class MainCameraAvailabilityCollector(
    private val model: WidgetsViewModel,
    private val mainCamera: CameraWidget
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            model.add(mainCamera)
        }
    }
}
