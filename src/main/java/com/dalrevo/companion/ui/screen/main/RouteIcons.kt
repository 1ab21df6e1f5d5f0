package com.dalrevo.companion.ui.screen.main

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Builds a 24 x 24 dp icon of one solid path. The fill is plain black: Icon tints it with the
 * content colour.
 */
private fun solidIcon(
    name: String,
    fillType: PathFillType = PathFillType.NonZero,
    pathBuilder: PathBuilder.() -> Unit,
): ImageVector = ImageVector.Builder(
    name = name,
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).path(fill = SolidColor(Color.Black), pathFillType = fillType, pathBuilder = pathBuilder).build()

private val uploadIcon by lazy {
    solidIcon("Upload") {
        // Arrow pointing up, over a bar.
        moveTo(12f, 3f)
        lineTo(19f, 10f)
        horizontalLineTo(15f)
        verticalLineTo(16f)
        horizontalLineTo(9f)
        verticalLineTo(10f)
        horizontalLineTo(5f)
        close()
        moveTo(5f, 18f)
        horizontalLineTo(19f)
        verticalLineTo(21f)
        horizontalLineTo(5f)
        close()
    }
}

private val closeIcon by lazy {
    solidIcon("Close") {
        // A cross of two bars 2 units wide.
        moveTo(6.4f, 5f)
        lineTo(12f, 10.6f)
        lineTo(17.6f, 5f)
        lineTo(19f, 6.4f)
        lineTo(13.4f, 12f)
        lineTo(19f, 17.6f)
        lineTo(17.6f, 19f)
        lineTo(12f, 13.4f)
        lineTo(6.4f, 19f)
        lineTo(5f, 17.6f)
        lineTo(10.6f, 12f)
        lineTo(5f, 6.4f)
        close()
    }
}

private val startIcon by lazy {
    solidIcon("Start") {
        moveTo(8f, 5f)
        lineTo(19f, 12f)
        lineTo(8f, 19f)
        close()
    }
}

private val stopIcon by lazy {
    solidIcon("Stop") {
        moveTo(6f, 6f)
        horizontalLineTo(18f)
        verticalLineTo(18f)
        horizontalLineTo(6f)
        close()
    }
}

private val pauseIcon by lazy {
    solidIcon("Pause") {
        moveTo(6f, 5f)
        horizontalLineTo(10f)
        verticalLineTo(19f)
        horizontalLineTo(6f)
        close()
        moveTo(14f, 5f)
        horizontalLineTo(18f)
        verticalLineTo(19f)
        horizontalLineTo(14f)
        close()
    }
}

private val resumeIcon by lazy {
    solidIcon("Resume") {
        // A bar before a play triangle: go on from where the route stopped.
        moveTo(5f, 5f)
        horizontalLineTo(8f)
        verticalLineTo(19f)
        horizontalLineTo(5f)
        close()
        moveTo(10f, 5f)
        lineTo(20f, 12f)
        lineTo(10f, 19f)
        close()
    }
}

private val cameraIcon by lazy {
    solidIcon("Camera", PathFillType.EvenOdd) {
        // Body with a raised top; the lens is a hole through it (even-odd fill).
        moveTo(3f, 7f)
        horizontalLineTo(7f)
        lineTo(9f, 4.5f)
        horizontalLineTo(15f)
        lineTo(17f, 7f)
        horizontalLineTo(21f)
        verticalLineTo(19.5f)
        horizontalLineTo(3f)
        close()
        moveTo(12f, 9f)
        arcToRelative(4f, 4f, 0f, true, true, 0f, 8f)
        arcToRelative(4f, 4f, 0f, true, true, 0f, -8f)
        close()
    }
}

/** Upload the opened route to the aircraft. */
fun UploadIcon(): ImageVector = uploadIcon

/** Close or cancel. */
fun CloseIcon(): ImageVector = closeIcon

/** Start the uploaded route. */
fun StartIcon(): ImageVector = startIcon

/** Stop the running route. */
fun StopIcon(): ImageVector = stopIcon

/** Pause the running route. */
fun PauseIcon(): ImageVector = pauseIcon

/** Resume the paused route. */
fun ResumeIcon(): ImageVector = resumeIcon

/** Camera shutter. */
fun CameraIcon(): ImageVector = cameraIcon
