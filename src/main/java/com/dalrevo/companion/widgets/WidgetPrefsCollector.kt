/*
 * Persists widget preferences on every widgets state it receives, saving the sensor types shown in
 * the primary and secondary compact slots to the model's data store.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.sensors.ScalarSensorWidget
import timber.log.Timber
import kotlinx.coroutines.flow.FlowCollector

class WidgetPrefsCollector(
    private val model: WidgetsViewModel
) : FlowCollector<WidgetsState> {

    override suspend fun emit(value: WidgetsState) {
        // Failures are logged, not rethrown, so a failed save does not end collection of later
        // states.
        runCatching {
            // A slot that is empty or holds anything other than a ScalarSensorWidget gives a null
            // sensor type for that slot.
            val prefs = WidgetPreferences(
                (value.compactWidgetState.primary as? ScalarSensorWidget)
                    ?.sensorType,
                (value.compactWidgetState.secondary as? ScalarSensorWidget)
                    ?.sensorType
            )
            Timber.d("Saving widget prefs: $prefs")
            prefs.save(model.dataStore)
        }.onFailure { e ->
            Timber.e(e, "Failed to save widget preferences.")
        }
    }
}
