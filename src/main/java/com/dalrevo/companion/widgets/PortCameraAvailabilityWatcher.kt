/*
 * Feeds the port camera's availability flow into a PortCameraAvailabilityCollector; returning
 * Nothing, it ends only by cancellation or failure.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.camera.CameraWidget

suspend fun WidgetsViewModel.watchPortCameraAvailability(portCamera: CameraWidget): Nothing =
    portCamera.viewModel.isAvailable.collect(
        PortCameraAvailabilityCollector(this, portCamera)
    )
