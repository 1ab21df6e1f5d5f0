package com.dalrevo.skyhub.messaging

import com.dalrevo.skyhub.messaging.proto.SkyhubCommands
import com.dalrevo.skyhub.messaging.proto.UploadSubcommand
import com.dalrevo.skyhub.proto.VsmMessagesProto
import com.google.protobuf.TextFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * A skyhub mission upload built from its command definitions, kept as text and read back the way a
 * stored skyhub mission is.
 */
class CommandTest {

    @Test
    fun uploadBuildsParametersAndSubcommandsAndSurvivesTextFormat() {
        val upload = SkyhubCommands.Upload().apply {
            name.value = "survey"
            safeAltitude.value = 45.5
            routeId.value = 12
        }
        upload.subcommands += UploadSubcommand.Move().apply {
            latitude.value = 0.95
            turnType.value = TurnType.Spline
            followTerrain.value = true
        }

        val message = upload.buildMessage()

        assertEquals(101, message.commandId)
        // Unset parameters are left out; the others keep their declaration order and typed slot.
        assertEquals(listOf(10106, 10102, 10108), message.parametersList.map { it.fieldId })
        assertEquals("survey", message.getParameters(0).value.stringValue)
        assertEquals(45.5, message.getParameters(1).value.doubleValue, 0.0)
        assertEquals(12, message.getParameters(2).value.intValue)
        assertFalse(message.getParameters(2).value.hasDoubleValue())
        val move = message.getSubCommands(0)
        assertEquals(listOf(10501, 10505, 10510), move.parametersList.map { it.fieldId })
        assertEquals(TurnType.Spline.id, move.getParameters(1).value.intValue)
        assertEquals(true, move.getParameters(2).value.boolValue)

        val read = VsmMessagesProto.Device_command.newBuilder()
            .also { TextFormat.merge(message.toString(), it) }
            .build()
        assertEquals(message, read)
    }
}
