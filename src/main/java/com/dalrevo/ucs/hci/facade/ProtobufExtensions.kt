package com.dalrevo.ucs.hci.facade

import com.google.protobuf.Descriptors
import com.google.protobuf.GeneratedMessageV3

/**
 * Returns 'true' if all object fields (except of 'tag' and 'id') are missed
 */

fun GeneratedMessageV3.isStub(): Boolean =
    allFields.keys
        .filter(::excludeStubFields)
        .none { it.isRepeated || hasField(it) }


/**
 * Returns 'false' if received protobuf type field is 'tag' or 'id' related
 */

fun excludeStubFields(field: Descriptors.FieldDescriptor) =
    !(field.name.equals("id", true) || field.name.equals("tag", true))
