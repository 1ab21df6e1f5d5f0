/*
 * Feeds the fpv widget's availability flow into an FpvAvailabilityCollector; the Nothing return
 * means it runs until cancelled or failed.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.camera.CameraWidget

suspend fun WidgetsViewModel.watchFpvAvailability(fpv: CameraWidget): Nothing =
    fpv.viewModel.isAvailable.collect(
        FpvAvailabilityCollector(this, fpv)
    )
