package com.dalrevo.companion.widgets.map

private const val MAPBOX_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN"
const val DRONE_LAYER_ID = "drone-layer-id"

private const val DEFAULT_MAP_CAMERA_ZOOM = 17.0

/**
 * Layer ids must be unique within a Mapbox style; adding a second layer with the same id fails.
 */
private const val OPENED_ROUTE_LINE_LAYER_ID = "opened-route-line-layer-id"
private const val OPENED_PROGRESS_ROUTE_LINE_LAYER_ID = "opened-progress-route-line-layer-id"
private const val EXECUTED_PROGRESS_ROUTE_LINE_LAYER_ID = "executed-progress-route-line-layer-id"
private const val UPLOADED_LINE_LAYER_ID = "uploaded_line-layer-id"
