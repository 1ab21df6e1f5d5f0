/*
 * Wraps plain Kotlin values in protobuf Field_value builders so parameter and register field
 * builders can be filled in one call. It also tests whether a field value carries no data. Each
 * setValue, setMinValue and setMaxValue overload builds a fresh Field_value and sets one typed
 * slot on it. It then passes that builder to the generated proto setter and returns the same outer
 * builder, so calls can be chained. A null Double is stored as the NA meta value, which isNull
 * then recognises.
 */
package ucs.vsm.sdk.vsm.facade

import com.google.protobuf.ByteString
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

typealias ParameterFieldBuilder = VsmMessagesProto.Parameter_field.Builder
typealias RegisterField = VsmMessagesProto.Register_field
typealias RegisterFieldBuilder = VsmMessagesProto.Register_field.Builder
typealias FieldValue = VsmMessagesProto.Field_value

// ParameterFieldBuilder extension functions
fun ParameterFieldBuilder.setValue(value: Double?): ParameterFieldBuilder {
    val fieldValue = FieldValue.newBuilder()
    // A null Double leaves every typed slot unset and marks the value NA, so isNull is true on the
    // resulting value.
    if (value == null) {
        fieldValue.metaValue = VsmDefinitionsProto.Meta_value.META_VALUE_NA
    } else {
        fieldValue.doubleValue = value
    }

    return this.setValue(fieldValue)
}

fun ParameterFieldBuilder.setValue(value: Float): ParameterFieldBuilder {
    return this.setValue(FieldValue.newBuilder().setFloatValue(value))
}

fun ParameterFieldBuilder.setValue(value: Int): ParameterFieldBuilder {
    return this.setValue(FieldValue.newBuilder().setIntValue(value))
}

fun ParameterFieldBuilder.setValue(value: Boolean): ParameterFieldBuilder {
    return this.setValue(FieldValue.newBuilder().setBoolValue(value))
}

fun ParameterFieldBuilder.setValue(value: String): ParameterFieldBuilder {
    return this.setValue(FieldValue.newBuilder().setStringValue(value))
}

fun ParameterFieldBuilder.setValue(value: ByteArray): ParameterFieldBuilder {
    // ByteString.copyFrom copies the array, so later writes to the caller's array don't reach the
    // message.
    return this.setValue(FieldValue.newBuilder().setBytesValue(ByteString.copyFrom(value)))
}

// RegisterField and RegisterFieldBuilder extension functions
fun RegisterField.enumById(id: Int): VsmMessagesProto.Field_enumeration = this.enumerationList.first { it.id == id }

/**
 * The Int, Float and Double min and max overloads differ only in which typed slot of the new
 * Field_value they fill.
 */
fun RegisterFieldBuilder.setMinValue(value: Int): RegisterFieldBuilder {
    return this.setMinValue(FieldValue.newBuilder().setIntValue(value))
}

fun RegisterFieldBuilder.setMaxValue(value: Int): RegisterFieldBuilder {
    return this.setMaxValue(FieldValue.newBuilder().setIntValue(value))
}

fun RegisterFieldBuilder.setMinValue(value: Float): RegisterFieldBuilder {
    return this.setMinValue(FieldValue.newBuilder().setFloatValue(value))
}

fun RegisterFieldBuilder.setMaxValue(value: Float): RegisterFieldBuilder {
    return this.setMaxValue(FieldValue.newBuilder().setFloatValue(value))
}

fun RegisterFieldBuilder.setMinValue(value: Double): RegisterFieldBuilder {
    return this.setMinValue(FieldValue.newBuilder().setDoubleValue(value))
}

fun RegisterFieldBuilder.setMaxValue(value: Double): RegisterFieldBuilder {
    return this.setMaxValue(FieldValue.newBuilder().setDoubleValue(value))
}

/**
 * True only when the meta value is NA and none of the seven typed slots is present; an NA value
 * that also carries an int, for example, is not null.
 */
val FieldValue.isNull: Boolean
    get() {
        return (metaValue == VsmDefinitionsProto.Meta_value.META_VALUE_NA
                && !this.hasDoubleValue()
                && !this.hasFloatValue()
                && !this.hasIntValue()
                && !this.hasBytesValue()
                && !this.hasBoolValue()
                && !this.hasListValue()
                && !this.hasStringValue())
    }
