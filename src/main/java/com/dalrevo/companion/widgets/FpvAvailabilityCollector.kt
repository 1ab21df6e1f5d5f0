/*
 * Adds the fpv widget to the model each time its availability reports true; false values are
 * ignored, so nothing here removes it.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.camera.CameraWidget
import kotlinx.coroutines.flow.FlowCollector

class FpvAvailabilityCollector(
    private val model: WidgetsViewModel,
    private val fpv: CameraWidget
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            model.add(fpv)
        }
    }
}
