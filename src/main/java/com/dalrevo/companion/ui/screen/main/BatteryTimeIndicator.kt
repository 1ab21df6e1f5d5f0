/*
 * Draws a horizontal battery bar from the state that the injected view model publishes, and draws
 * nothing while it is disconnected or the charge is unknown. Charge and thresholds are used as
 * fractions of the bar width, so values in 0..1 fill it from left to right. Positive telemetry
 * land and return thresholds win; otherwise critical and low stand in for them. The Canvas paints
 * the red, yellow and green segments, white threshold dots and a coloured tip at the charge end.
 * Composables in the same box then overlay an "H" badge at the return threshold and a
 * remaining-time badge just past the charge end.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.koin.androidx.compose.koinViewModel

/**
 * Red, yellow and green colour the segments and the tip. WarnSegment and TopBarColor are used only
 * by the "H" badge.
 */
private val BatteryRed = Color(0xFFED1C24)
private val BatteryYellow = Color(0xFFFF9900)
private val BatteryGreen = Color(0xFF1F8F00)
private val WarnSegment = Color(0xFFFFD400) // Яркий желтый
private val TopBarColor = Color(0xFF11150C)

/**
 * Minutes are not wrapped at 60, so 75 minutes shows as "75:00".
 */
private const val FlightTimeTemplate = "%02d:%02d"

@Composable
fun BatteryTimeIndicator(
    modifier: Modifier = Modifier,
    model: BatteryTimeIndicatorViewModel = koinViewModel(),
    thickness: Dp,
    markerSize: Dp
) {
    // collectAsState recomposes on each new state, and the early returns below then leave the slot
    // empty.
    val state by model.uiState.collectAsState()
    if (!state.isConnected) return
    val charge = state.charge ?: return
    // A missing low or critical becomes 0f, which turns off its dot and makes it a zero fallback
    // threshold.
    val low = state.low ?: 0f
    val critical = state.critical ?: 0f
    val time = state.time
    val rthThreshold = state.rthThreshold
    val landImmediatelyThreshold = state.landImmediatelyThreshold

    // Пороги из телеметрии, если они заданы, иначе low/critical
    val safeLandThreshold = if (landImmediatelyThreshold != null && landImmediatelyThreshold > 0f) {
        landImmediatelyThreshold
    } else {
        critical
    }

    // If rthThreshold is null or not positive, low is used. When low is also missing the threshold
    // is 0f, so any positive charge is green.
    val safeRthThreshold = if (rthThreshold != null && rthThreshold > 0f) {
        rthThreshold
    } else {
        low
    }

    // Вычисляем цвет конца индикатора
    val panelColor = when {
        // The comparisons are strict. With return 0.3 and land 0.15, a charge of 0.5 is green, 0.2
        // is yellow and exactly 0.15 is red.
        charge > safeRthThreshold -> BatteryGreen   // Выше возврата -> Зеленый
        charge > safeLandThreshold -> BatteryYellow  // Выше посадки (но ниже возврата) -> Желтый
        else -> BatteryRed                         // Ниже посадки -> Красный
    }

    // BoxWithConstraints supplies maxWidth in dp, which the badges below need for their offsets.
    // The box is twice markerSize high, leaving room for the badges.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(markerSize * 2)
    ) {
        Canvas(
            modifier = Modifier.fillMaxSize()
        ) {
            val width = size.width
            val strokeWidthPx = thickness.toPx()
            // The line centre is pushed down by half the stroke width, so the bar sits slightly
            // below the box's middle.
            val centerY = size.height / 2 + strokeWidthPx / 2

            // Сегменты: Красный -> Желтый -> Зеленый
            val brushRed = BatteryRed
            val brushGreen = BatteryGreen
            val brushYellow = BatteryYellow

            // Both boundaries are clamped to the charge, so no segment extends past the filled
            // end.
            val posLand = minOf(safeLandThreshold, charge)
            // maxOf keeps the yellow end from falling before the red end when the return threshold
            // is below the land threshold. For example, charge 0.25 with land 0.15 and return 0.3
            // gives red to 0.15, yellow to 0.25 and an empty green part. Charge 0.1 gives only
            // red.
            val posRth = minOf(maxOf(safeLandThreshold, safeRthThreshold), charge)
            val posCharge = charge

            // Пиксельные границы сегментов
            val pixelLand = posLand * width
            val pixelRth = posRth * width
            val pixelCharge = posCharge * width

            // 1. ЗОНА ПОСАДКИ 🔴 (КРАСНАЯ)
            drawLine(
                color = brushRed,
                start = Offset(0f, centerY),
                end = Offset(pixelLand, centerY),
                strokeWidth = strokeWidthPx,
                cap = StrokeCap.Square
            )

            // 2. ЗОНА ВОЗВРАТА 🟡 (ЖЕЛТАЯ)
            drawLine(
                color = brushYellow,
                start = Offset(pixelLand, centerY),
                end = Offset(pixelRth, centerY),
                strokeWidth = strokeWidthPx,
                cap = StrokeCap.Square
            )

            // 3. ЗОНА ПОЛЕТА 🟢 (ЗЕЛЕНАЯ)
            drawLine(
                color = brushGreen,
                start = Offset(pixelRth, centerY),
                end = Offset(pixelCharge, centerY),
                strokeWidth = strokeWidthPx,
                cap = StrokeCap.Square
            )

            // 4. БЕЛЫЕ МЕТКИ ИЗ ТЕЛЕМЕТРИИ
            val markerRadiusPx = 4.dp.toPx() // Радиус кружочков

            // Метка порога low
            if (low > 0 && low <= charge) {
                // Dots use the raw low and critical values, not the telemetry thresholds, so they
                // can sit apart from the segment boundaries. They are drawn only inside the filled
                // part.
                drawCircle(
                    color = Color.White,
                    radius = markerRadiusPx,
                    center = Offset(low * width, centerY)
                )
            }

            // Метка порога critical
            if (critical > 0 && critical <= charge) {
                drawCircle(
                    color = Color.White,
                    radius = markerRadiusPx,
                    center = Offset(critical * width, centerY)
                )
            }

            // 5. ТОЧКА КОНЦА БАТАРЕИ
            drawBurningTip(
                center = Offset(pixelCharge, centerY),
                strokeWidthPx = strokeWidthPx / 1.5f,
                color = panelColor // ПЕРЕДАЕМ ЦВЕТ
            )
        }

        // БЕЙДЖ ВОЗВРАТА СНИЗУ
        if (rthThreshold != null && rthThreshold > 0f && rthThreshold <= charge) {
            // Only a positive telemetry return threshold at or below the charge shows the badge,
            // with no fallback to low. Subtracting half its size centres it on the threshold, and
            // it sits half a stroke lower.
            val badgeSize = markerSize

            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(
                        x = (maxWidth * rthThreshold) - badgeSize / 2,
                        y = thickness / 2
                    )
                    .size(badgeSize),
                contentAlignment = Alignment.Center
            ) {

                Box(
                    modifier = Modifier
                        .size(badgeSize)
                        .background(WarnSegment, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "H",
                        color = TopBarColor,
                        style = MaterialTheme.typography.labelSmall.copy(
                            letterSpacing = TextUnit.Unspecified,
                            lineHeight = TextUnit.Unspecified
                        ),
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }
        }

        // ПЛЮЩКА ВРЕМЕНИ
        if (time != null && time.inWholeSeconds > 0) {
            // For 125 seconds, inWholeMinutes is 2 and 125 % 60 is 5, giving "02:05". A duration
            // under one second hides the badge.
            val timeText = String.format(
                FlightTimeTemplate,
                time.inWholeMinutes,
                time.inWholeSeconds % 60
            )

            val maxWidth = maxWidth
            val badgeRadius = 44.dp
            val safeMargin = 48.dp

            // The badge normally starts 6dp past the charge end but is capped near the right edge.
            // With maxWidth 360dp the cap is 268dp, so a charge of 0.9 (330dp) is drawn at 268dp.
            val maxOffset = maxWidth - safeMargin - badgeRadius
            val chargeOffset = maxWidth * charge + 6.dp

            val badgeOffsetX = if (chargeOffset < maxOffset) chargeOffset else maxOffset

            Badge(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = badgeOffsetX, y = thickness / 2),
                containerColor = MaterialTheme.colorScheme.inverseSurface,
                contentColor = MaterialTheme.colorScheme.inverseOnSurface
            ) {
                Text(
                    text = timeText,
                    style = MaterialTheme.typography.labelSmall,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// ПРИНИМАЕМ ЦВЕТ
private fun DrawScope.drawBurningTip(
    center: Offset,
    strokeWidthPx: Float,
    color: Color
) {
    // The caller passes thickness / 1.5. A 6dp thickness gives a coloured disc of radius 4dp with
    // a white 2dp centre, drawn last so it covers the segment end.
    drawCircle(
        color = color,
        radius = strokeWidthPx * 1.0f,
        center = center
    )
    drawCircle(
        color = Color.White,
        radius = strokeWidthPx * 0.5f,
        center = center
    )
}
