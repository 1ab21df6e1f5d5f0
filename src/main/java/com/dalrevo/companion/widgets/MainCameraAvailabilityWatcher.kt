/*
 * Feeds the main camera's availability flow into a MainCameraAvailabilityCollector; returning
 * Nothing, it ends only by cancellation or failure.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.camera.CameraWidget

suspend fun WidgetsViewModel.watchMainCameraAvailability(mainCamera: CameraWidget): Nothing =
    mainCamera.viewModel.isAvailable.collect(
        MainCameraAvailabilityCollector(this, mainCamera)
    )
