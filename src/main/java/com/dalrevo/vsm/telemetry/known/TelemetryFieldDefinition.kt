/*
 * Sealed field definitions keyed by a string id; each concrete subclass builds its TelemetryField
 * in the internal createField, as DoubleFieldDefinition does from its id and optional semantic.
 */
package com.dalrevo.vsm.telemetry.known

import com.dalrevo.vsm.telemetry.NumericSemantic
import com.dalrevo.vsm.telemetry.TelemetryField

sealed class TelemetryFieldDefinition(val id: String) {

    abstract class NumericFieldDefinition(id: String, val semantic: NumericSemantic? = null) : TelemetryFieldDefinition(id)

    class DoubleFieldDefinition(id: String, semantic: NumericSemantic? = null) : NumericFieldDefinition(id, semantic) {
        override fun createField(): TelemetryField<*> = TelemetryField.DoubleField(id, semantic)
    }

    internal abstract fun createField(): TelemetryField<*>
}
