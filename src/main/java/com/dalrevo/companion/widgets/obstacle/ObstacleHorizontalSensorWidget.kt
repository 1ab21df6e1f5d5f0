/*
 * Draws a round horizontal obstacle display, shown only while the map is not the master widget.
 * Inside one 156 dp box the entry composable stacks a ring, a compass rose turned by the live
 * heading, a background disc, obstacle arcs with an accent fill, a labelled distance grid, and a
 * navigation icon that is struck through when `enabled` is false. The heading comes from a flow
 * rebuilt for each aircraft the RC link emits. Obstacles, accent level and the warn and max
 * distances come from ObstacleHorizontalSensorWidgetViewModel, which Obstacles and Grid each read
 * through viewModel(). Both scale metres to pixels with the same rule, capping the range at twice
 * the warn distance, so arcs and rings line up.
 */
package com.dalrevo.companion.widgets.obstacle

import android.graphics.Paint
import android.graphics.Region
import android.os.Build

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.ui.components.theme.criticalSegment
import com.dalrevo.companion.ui.components.theme.navigationOffIcon
import com.dalrevo.companion.ui.components.theme.safeSegment
import com.dalrevo.companion.ui.components.theme.warnSegment
import com.dalrevo.companion.ui.components.theme.widgetOnSurfaceDark
import com.dalrevo.companion.ui.components.theme.widgetOutlineDark
import com.dalrevo.companion.ui.components.theme.widgetSurfaceDark
import com.dalrevo.companion.ui.components.theme.widgetSurfaceVariantDark
import com.dalrevo.companion.widgets.R
import com.dalrevo.companion.widgets.Widget
import com.dalrevo.companion.widgets.WidgetsViewModel
import com.dalrevo.companion.widgets.obstacle.ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData
import com.dalrevo.companion.widgets.obstacle.ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

import timber.log.Timber

@Composable
fun ObstacleHorizontalSensorWidget(
    enabled: Boolean?,
    modifier: Modifier = Modifier
) {
    val widgetsViewModel = viewModel<WidgetsViewModel>()
    val widgetsUiState by widgetsViewModel.uiState.collectAsState()

    // hidden while the map is the master widget
    if (widgetsUiState.masterWidget.kind != Widget.Kind.Map) {
        Box(
            modifier = modifier.then(
                Modifier
                    .size(156.dp)
                    .offset(0.dp, 40.dp)
            ),
            contentAlignment = Alignment.Center
        ) {
            // Children of the Box are drawn in order, so the ring and compass sit underneath and
            // the icon and its strike line sit on top.
            Border()

            WithHeading { heading ->
                Compass(heading)
            }

            // Drawings passes this alpha on to the disc, the obstacles and the grid, so it stacks
            // with each of their own alpha values.
            Drawings(Modifier.alpha(0.6f))

            Icon(
                painter = painterResource(id = R.drawable.navigation),
                contentDescription = "",
                modifier = Modifier
                    .size(18.dp)
                    .alpha(0.8f),
                tint = widgetOnSurfaceDark
            )

            // Only an explicit false draws the strike line; null is treated the same as true.
            if (enabled == false) {
                Canvas(Modifier.size(18.dp)) {
                    val strokeWidth = 1.5.dp.toPx()
                    val cX = size.width / 2
                    val cY = size.height / 2
                    // The line is 10% longer than the icon is wide, so it overshoots the icon
                    // slightly at both ends.
                    val length = 1.1f * size.width

                    // The line is tilted 20° about the centre. With an 18 dp canvas, dx ≈ 0.517 ×
                    // width and dy ≈ 0.188 × width, running from upper left to lower right.
                    val angle = Math.toRadians(20.0)
                    val dx = length / 2 * kotlin.math.cos(angle).toFloat()
                    val dy = length / 2 * kotlin.math.sin(angle).toFloat()

                    drawLine(
                        strokeWidth = strokeWidth,
                        color = navigationOffIcon,
                        start = Offset(cX - dx, cY - dy),
                        end = Offset(cX + dx, cY + dy)
                    )
                }
            }
        }
    }
}

/**
 * Passes the current heading to `content`. The heading is 0.0 whenever there is no aircraft, no
 * flight controller or no numeric heading value, so the compass then shows north up.
 */
@Composable
private fun WithHeading(content: @Composable (Double) -> Unit) {
    // The flow is remembered without keys, so it is built once for the lifetime of this
    // composition. The Koin lookup happens here, when listenAircraft is first called.
    val headingFlow: Flow<Double?> = remember {
        val rcLink: RcLink by KoinJavaComponent.inject<RcLink>(RcLink::class.java)
        // transformLatest cancels the previous aircraft's inner flow as soon as a new aircraft (or
        // null) arrives, so headings from a replaced aircraft stop being emitted.
        rcLink.listenAircraft().transformLatest { a: Aircraft? ->
            val innerFlow: Flow<Double?> = if (a == null) {
                flow { emit(null) }
            } else {
                // Only the first FlightController found on the aircraft is used.
                val flightController = a.filterIsInstance<FlightController>().firstOrNull()
                if (flightController == null) {
                    flow { emit(null) }
                } else {
                    // Keeps only updates for the controller's heading field. A value that is not a
                    // Number becomes null, which later falls back to 0.0.
                    a.flow
                        .filter { it.field == flightController.headingField }
                        .map { (it.value as? Number)?.toDouble() }
                }
            }
            emitAll(innerFlow)
        }
    }

    val heading by headingFlow.collectAsState(initial = 0.0)
    content(heading ?: 0.0)
}

@Composable
private fun Border(
    modifier: Modifier = Modifier
) {
    // The ring is drawn with a stroke of min/2 − min/2.5 = min/10, centred on radius min/2.25. For
    // a 156 px canvas that is a 15.6 px band around 69.3 px, from about 61.5 px to 77.1 px, so it
    // stays inside the canvas.
    Canvas(modifier.fillMaxSize().alpha(0.6f)) {
        val strokeWidth = size.minDimension / 2
        val diameter = size.minDimension / 2.25f
        drawCircle(
            color = widgetSurfaceDark,
            radius = diameter,
            style = Stroke(strokeWidth - size.minDimension / 2.5f)
        )
    }
}

/**
 * Draws N, E, S and W inside a circle of radius min/2.25, rotated so the heading points up. Each
 * letter is turned so that its top faces away from the centre.
 */
@Composable
internal fun Compass(
    direction: Double,
    modifier: Modifier = Modifier
) {
    val typography = MaterialTheme.typography
    Canvas(modifier = modifier.fillMaxSize()) {
        val radius = size.minDimension / 2.25f
        val cx = size.width / 2
        val cy = size.height / 2

        val labelOffset = 10f

        // The direction is converted from radians and negated, so the rose turns opposite to the
        // heading. A heading of π/2 rotates it −90°, which puts N on the left.
        val degrees = -Math.toDegrees(direction).toFloat()
        val centerPoint = center
        withTransform(
            transformBlock = {
                rotate(degrees = degrees, pivot = centerPoint)
            }
        ) {
            drawIntoCanvas {
                // Offscreen layer over the whole canvas. restoreToCount at the end unwinds it
                // together with any saves made inside.
                val layer = it.nativeCanvas.saveLayer(null, null)

                val paint = Paint().apply {
                    color = widgetOnSurfaceDark.toArgb()
                    // The font size of the theme's bodySmall is converted to pixels with this
                    // DrawScope's density.
                    textSize = typography.bodySmall.fontSize.toPx()
                    textAlign = Paint.Align.CENTER
                }

                // The N baseline sits labelOffset (10 px) inside the top of the circle.
                it.nativeCanvas.drawText("N", cx, cy - radius + labelOffset, paint)
                it.nativeCanvas.save()
                // Rotating 90° about the label's own anchor leaves its position unchanged but
                // turns the letter's top toward the right edge.
                it.nativeCanvas.rotate(90f, cx + radius - labelOffset, cy + labelOffset)
                it.nativeCanvas.drawText("E", cx + radius - labelOffset, cy + labelOffset, paint)
                it.nativeCanvas.restore()

                it.nativeCanvas.save()
                it.nativeCanvas.rotate(180f, cx, cy + radius + labelOffset)
                // The text is drawn 20 px past the pivot. After the 180° rotation about (cx, cy +
                // radius + 10), its baseline maps to cy + radius − 10, mirroring N inside the
                // bottom edge.
                it.nativeCanvas.drawText("S", cx, cy + radius + labelOffset + 20, paint)
                it.nativeCanvas.restore()

                it.nativeCanvas.save()
                it.nativeCanvas.rotate(-90f, cx - radius + labelOffset, cy + labelOffset)
                it.nativeCanvas.drawText("W", cx - radius + labelOffset, cy + labelOffset, paint)
                it.nativeCanvas.restore()

                it.nativeCanvas.restoreToCount(layer)
            }
        }
    }
}

@Composable
private fun Drawings(
    modifier: Modifier = Modifier
) {
    Canvas(modifier
        .fillMaxSize()
        .alpha(0.5f)) {
        // This disc has radius min/2.5, the same radius Obstacles and Grid use for the full range,
        // so it forms the backdrop of the plot.
        drawCircle(
            color = widgetSurfaceVariantDark,
            radius = size.minDimension / 2.5f
        )
    }

    // The call order sets stacking: obstacles are drawn over the disc, and the grid over the
    // obstacles.
    Obstacles(modifier)

    Grid(modifier)
}

@Composable
private fun Grid(
    modifier: Modifier = Modifier,
    vm: ObstacleHorizontalSensorWidgetViewModel = viewModel()
) {
    val typography = MaterialTheme.typography
    val warnDistance by vm.warnDistance.collectAsState()
    val maxDistance by vm.maxDistance.collectAsState()
    // Both distances are needed to scale the grid. If either is missing, nothing is drawn and a
    // warning is logged on every recomposition.
    if (warnDistance == null || maxDistance == null) {
        Timber.w("Grid is not drawn because warnDistance ($warnDistance m) or maxDistance ($maxDistance m) not presented.")
        return
    }
    val warnDist = warnDistance!!
    var maxDist: Double = maxDistance!!

    // The displayed range is capped at twice the warn distance. For example, warn 5 m with max 20
    // m gives 10 m, while warn 15 m with max 20 m keeps 20 m.
    val gridRange = warnDist.times(2)
    if (gridRange <= maxDist) {
        maxDist = gridRange
    }

    Canvas(modifier.fillMaxSize()) {
        // Pixels per metre: a 156 px canvas with a 10 m range gives 62.4 / 10 = 6.24 px per metre.
        val factor = (size.minDimension / 2.5f / maxDist).toFloat()
        val radii = vm.calculateGridRadii(maxDist)

        radii.forEachIndexed { index, radius ->
            val sRadius = (factor * radius).toFloat()

            // The first radius from calculateGridRadii is treated as the outer, labelled circle.
            // All the others are plain 1 px rings.
            val isMaxCircle = index == 0
            if (!isMaxCircle) {
                drawCircle(
                    color = widgetOutlineDark,
                    radius = sRadius,
                    style = Stroke(width = 1f)
                )
            }

            // grid radius label drawing
            if (isMaxCircle) {
                drawIntoCanvas {
                    val paint = Paint().apply {
                        color = widgetOnSurfaceDark.toArgb()
                        textSize = typography.bodySmall.fontSize.toPx()
                        textAlign = Paint.Align.CENTER
                    }

                    val radiusText = formatRadius(radius)

                    val textWidth = paint.measureText(radiusText)

                    val cX = size.width / 2
                    val cY = size.height / 2
                    val padding = 5
                    val dX = textWidth / 2
                    // The label's baseline is 5 px below the circle, so the text's box between
                    // fontMetrics.top (negative) and bottom straddles the circle line.
                    val dY = cY + sRadius + padding

                    it.nativeCanvas.save()
                    // Both branches clip away the label's box, so the outer circle is drawn with a
                    // gap where the text goes. clipOutRect exists only from API 26.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        it.nativeCanvas.clipOutRect(
                            cX - dX,
                            dY + paint.fontMetrics.top,
                            cX + dX,
                            dY + paint.fontMetrics.bottom,
                        )
                    } else {
                        it.nativeCanvas.clipRect(
                            cX - dX,
                            dY + paint.fontMetrics.top,
                            cX + dX,
                            dY + paint.fontMetrics.bottom,
                            Region.Op.DIFFERENCE
                        )
                    }

                    drawCircle(
                        color = widgetOutlineDark,
                        radius = sRadius,
                        style = Stroke(width = 1f)
                    )

                    // The clip is restored before the text is drawn, so the label itself is not
                    // clipped out.
                    it.nativeCanvas.restore()

                    it.nativeCanvas.drawText(
                        radiusText,
                        cX,
                        dY,
                        paint
                    )
                }
            }
        }
    }
}

/**
 * Rounds to one decimal and drops a trailing ".0". For example, 7.46 becomes 75 / 10.0 = 7.5,
 * giving "7.5 m", and 10.0 gives "10 m".
 */
private fun formatRadius(radius: Double) =
    // 1 dec place round
    (radius * 10).roundToInt().let { (it / 10.0) }
        .let { r ->
            if (r % 1.0 == 0.0) {
                "${r.toInt()} m"
            } else {
                "$r m"
            }
        }

@Composable
private fun Obstacles(
    modifier: Modifier = Modifier,
    vm: ObstacleHorizontalSensorWidgetViewModel = viewModel()
) {
    val obstacles by vm.dataFlow.collectAsState()
    val warnDistance by vm.warnDistance.collectAsState()
    val maxDistance by vm.maxDistance.collectAsState()
    // Same guard and range cap as Grid, so obstacle distances use the same scale as the rings.
    if (warnDistance == null || maxDistance == null) {
        Timber.w("Obstacles are not drawn because warnDistance ($warnDistance m) or maxDistance ($maxDistance m) not presented.")
        return
    }
    val warnDist = warnDistance!!
    var maxDist: Double = maxDistance!!

    val gridRange = warnDist.times(2)
    if (gridRange <= maxDist) {
        maxDist = gridRange
    }

    // Display accent about most critical obstacle.
    val mostCriticalArea = vm.currentAccent.collectAsState(initial = ObstacleAreaType.Safety)

    // Holds the accent fill colour. null stands for Safety, which gives no accent.
    val accentColor: MutableState<Color?> = remember { mutableStateOf(null) }
    val scope = rememberCoroutineScope()
    // Re-runs whenever the most critical area type changes, and maps Warning and Alert to their
    // segment colours.
    LaunchedEffect(mostCriticalArea.value) {
        scope.launch {
            accentColor.value = when (mostCriticalArea.value) {
                ObstacleAreaType.Warning -> warnSegment
                ObstacleAreaType.Alert -> criticalSegment
                ObstacleAreaType.Safety -> null
            }
        }
    }

    // While an accent is set, alpha runs toward 0.5 in three restarted 500 ms linear passes and
    // then stays at 0.5. With no accent it animates toward 0.
    val animatedAlpha: Float by
    animateFloatAsState(
       targetValue = if (accentColor.value != null) 0.5F else 0.0F,
       animationSpec = repeatable(
           iterations = 3,
           animation = tween(500, easing = LinearEasing),
       ),
       label = "accentColorAlphaTransform"
    )

    // This is not remembered, so it runs on every recomposition of Obstacles.
    val optimizedObstacles = HorizontalSensorDataOptimizer.optimize(obstacles)

    Canvas(modifier.fillMaxSize().alpha(0.8f)) {
        val radius = size.minDimension / 2.5f
        val cX = size.width / 2
        val cY = size.height / 2

        // The accent fill covers the whole range disc and is drawn before the arcs, so it sits
        // beneath them.
        drawCircle(
            color = accentColor.value ?: Color.Unspecified,
            radius = radius,
            alpha = animatedAlpha,
            style = Fill,
        )

        // Using the grid range as max for current rendering. If distance is beyond that range
        // - will be rendered nothing.
        // An obstacle at distance d is drawn at d / maxDist of the radius. For example,
        // warn 5 m, max 20 m and d 5 m put it halfway out.
        val factor = radius / maxDist

        optimizedObstacles
            .filter {
               // Obstacles beyond the capped range are skipped entirely rather than clamped to the
               // edge.
               maxDist >= it.horizontalObstacleData.distance
            }
            .forEach { obstacle ->
                val sRadius = (factor * obstacle.horizontalObstacleData.distance).toFloat()

                // The stroke is centred halfway between the obstacle and the rim, so the band
                // spans from the obstacle's distance out to the edge. With radius 62.4 px, range
                // 10 m and d 5 m, the band runs from 31.2 px to 62.4 px.
                val thickness = radius - sRadius
                val currentRadius = sRadius + thickness / 2

                val startingAngle = obstacle.horizontalObstacleData.angleRange.first.toFloat()
                // A range that wraps past 0° gets 360 added to its end. For example, 350..10
                // becomes 350..370, a 20° sweep.
                val endAngle =
                    obstacle.horizontalObstacleData.angleRange.last.toFloat().let {
                        if (it >= startingAngle) {
                            it
                        } else {
                            it + 360.0F
                        }
                    }

                val sweepAngle = endAngle - startingAngle
                // Drawing angle 0 is at 3 o'clock, so subtracting 90 puts sensor angle 0 at the
                // top.
                val start = startingAngle - 90 // because start is 0 in the x axis
                val areaColor = when (obstacle.obstacleAreaType) {
                    ObstacleAreaType.Warning -> warnSegment
                    ObstacleAreaType.Alert -> criticalSegment
                    ObstacleAreaType.Safety -> safeSegment
                }

                // The sweep is extended by 2°, so an arc ending where the next one begins overlaps
                // it.
                drawArc(
                    color = areaColor,
                    startAngle = start,
                    sweepAngle = sweepAngle + 2,
                    useCenter = false,
                    topLeft = Offset(cX - currentRadius, cY - currentRadius),
                    size = Size(currentRadius * 2, currentRadius * 2),
                    style = Stroke(thickness),
                )
        }
    }
}

/**
 * Builds one entry per angle in `angleRange`, each covering angle..angle + 1 with the same area
 * type and distance. For example, 0..2 yields the ranges 0..1, 1..2 and 2..3, and nothing in it is
 * random.
 */
private fun generateRandomHorizontalSensorData(
    angleRange:IntRange,
    obstacleAreaType: ObstacleAreaType,
    distance: Float = 1.0F
): List<ObstacleAreaData> {
    return angleRange.map { angle ->
        ObstacleAreaData(
            obstacleAreaType = obstacleAreaType,
            horizontalObstacleData = HorizontalObstacleData(
                IntRange(angle, angle + 1),
                distance
            )
        )
    }
}
