/*
 * Builds and draws a compact widget for one scalar sensor of the connected aircraft.
 * scalarSensorWidget gets RcLink from Koin and chains flows from the remote controller to the
 * aircraft, then to the skyhub sensors, then to the matching sensor's events, and passes the
 * result to ScalarSensorWidget. In compact drawing the widget collects those events as Compose
 * state and turns each one into text and a color through createValueViewModel. ScalarValueText
 * then renders the integer and fractional parts at two sizes. Ordering, equality and hashing use
 * kind priority and sensor type, never the event flow.
 */
package com.dalrevo.companion.widgets.sensors

import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.skyhub.SensorType
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import org.koin.java.KoinJavaComponent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.dalrevo.companion.widgets.Widget
import com.dalrevo.skyhub.data.ScalarSensorEvent
import com.dalrevo.skyhub.data.SensorValue
import kotlinx.coroutines.flow.Flow

fun scalarSensorWidget(sensorType: SensorType.Scalar): ScalarSensorWidget {
    val rcLink: RcLink by KoinJavaComponent.inject(RcLink::class.java)
    // Each flatMapLatest drops the previous inner flow when the controller, aircraft or sensor
    // list changes, so only current events arrive. A null at any step maps to an empty flow, which
    // emits nothing until upstream produces a new value.
    val sensorValues = rcLink.rc
        .flatMapLatest { it?.aircraft ?: emptyFlow() }
        .flatMapLatest { it?.skyhub?.sensors ?: emptyFlow() }
        .flatMapConcat { it.filter { s -> s.type == sensorType }.asFlow() }
        .flatMapLatest { it.events }

    return ScalarSensorWidget(sensorType, sensorValues)
}

suspend fun setRecordingState(isRecording: Boolean) {
    val rcLink: RcLink by KoinJavaComponent.inject(RcLink::class.java)
    // Only the first emitted aircraft value is used. The function returns without action when that
    // value is null or the flow completes empty, and setRecording is skipped when skyhub is null.
    val rc = rcLink.rc.flatMapLatest { it?.aircraft ?: flowOf(null) }
        .firstOrNull()
        ?: return
    rc.skyhub?.setRecording(isRecording)
}

class ScalarSensorWidget(
    val sensorType: SensorType.Scalar,
    private val sensorEvents: Flow<ScalarSensorEvent>,
) : Widget() {

    override val kind: Kind
        get() = Kind.SkyhubSensor

    @Composable
    override fun Draw(modifier: Modifier) {}

    @Composable
    override fun DrawCompactContent(modifier: Modifier) {
        ScalarSensor(modifier)
    }

    override fun onSizeChanged() {}

    override val canBeFullscreen: Boolean
        get() = false

    @Composable
    private fun ScalarSensor(modifier: Modifier) {
        // The initial ValueReceived(null) makes the first frame show a neutral "--" before any
        // event arrives.
        val sensorEvent by sensorEvents.collectAsState(ScalarSensorEvent.ValueReceived(null))

        Box(
            modifier = modifier.background(
                color = MaterialTheme.colorScheme.surface.copy(alpha = .6f)
            ),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 5.dp).fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = sensorType.name,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleMedium,
                )

                val valueViewModel = createValueViewModel(sensorEvent)

                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    ScalarValueText(valueViewModel.formattedValue, valueViewModel.color)
                }
            }
        }
    }

    /**
     * When the other widget is not a ScalarSensorWidget, only kind priority is compared. Between
     * two scalar widgets, equal priority is broken by sensorType, so the cast inside thenBy only
     * ever sees ScalarSensorWidget instances.
     */
    override fun compareTo(other: Widget): Int {
        if(other !is ScalarSensorWidget) {
            return compareBy<Widget> { widget -> widget.kind.priority }.compare(this, other)
        }
        return compareBy<Widget> { widget -> widget.kind.priority }
            .thenBy { widget -> (widget as ScalarSensorWidget).sensorType }
            .compare(this, other)
    }

    @Composable
    private fun createValueViewModel(sensorEvent: ScalarSensorEvent): ValueViewModel {
        // ValueOutdated shows "--" in the error color, and a missing value shows "--" in the
        // normal onSurface color. Otherwise the sensor type formats the value, and its quality
        // picks the color, with OutOfRange and SensorError both mapped to error.
        return when(sensorEvent) {
            ScalarSensorEvent.ValueOutdated -> {
                ValueViewModel(
                    formattedValue = "--",
                    color = MaterialTheme.colorScheme.error,
                )
            }
            is ScalarSensorEvent.ValueReceived -> {
                val value = sensorEvent.value
                if (value == null) {
                    ValueViewModel(
                        formattedValue = "--",
                        color = MaterialTheme.colorScheme.onSurface
                    )
                } else {
                    ValueViewModel(
                        formattedValue = sensorType.format(value.value),
                        color = when(value.quality) {
                            SensorValue.Quality.Good -> MaterialTheme.colorScheme.onSurface
                            SensorValue.Quality.OutOfRange -> MaterialTheme.colorScheme.error
                            SensorValue.Quality.SensorError -> MaterialTheme.colorScheme.error
                        }
                    )
                }
            }
        }
    }

    @Composable
    fun ScalarValueText(
        value: String,
        color: Color,
    ) {
        // Only text with exactly one dot is split. For example, "12.5" renders "12" in
        // headlineLarge and ".5" in headlineMedium, while "--" or "1.2.3" falls back to a single
        // headlineLarge text.
        val splitted = value.split(".")
        if (splitted.size == 2) {
            val integer = splitted[0]
            val fraction = splitted[1]
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        style = MaterialTheme.typography.headlineLarge.copy(
                            color = color
                        ).toSpanStyle()
                    ) {
                        append(integer)
                    }

                    withStyle(
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = color
                        ).toSpanStyle()
                    ) {
                        append(".")
                        append(fraction)
                    }
                }
            )
        } else {
            Text(
                text = value,
                color = color,
                style = MaterialTheme.typography.headlineLarge,
            )
        }
    }

    /**
     * Prints the runtime class name of sensorType, not its name property.
     */
    override fun toString(): String =
        "ScalarSensorWidget(sensor=${sensorType.javaClass.simpleName}, kind=$kind)"

    // Widgets are identified by their sensor type only; the event flow is not compared.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScalarSensorWidget) return false
        if (sensorType != other.sensorType) return false
        return true
    }

    /**
     * Hashes only sensorType, matching equals so that equal widgets share a hash code.
     */
    override fun hashCode(): Int = sensorType.hashCode()

    /**
     * Holds the text and color chosen for one event, rebuilt on each recomposition by
     * createValueViewModel.
     */
    private data class ValueViewModel(
        val formattedValue: String,
        val color: Color,
    )
}
