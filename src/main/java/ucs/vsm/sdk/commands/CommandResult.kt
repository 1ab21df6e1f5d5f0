/*
 * Represents the outcome of a command and turns it into a Device_response protobuf through
 * buildResponse. Each subclass sets STATUS_OK and then adds its own payload: attached files read
 * fully into memory, nothing at all, or a mission id with a map from vehicle command id to mission
 * index. ResultFile stands for a named file that can be opened for reading. One of its variants
 * deletes the file when it is closed.
 */
package ucs.vsm.sdk.commands

import com.google.protobuf.ByteString
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Mission_command_map
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Result
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

sealed class CommandResult {

    interface ResultFile {

        companion object {
            /**
             * Wraps the file without owning it, so nothing here ever deletes it.
             */
            fun permanent(file: File): ResultFile = object : ResultFile {
                override val name: String
                    get() = file.name

                override fun openRead(): InputStream = FileInputStream(file)
            }

            // The file is deleted when the result file is closed
            fun autoCloseable(file: File): ResultFile = object : ResultFile, AutoCloseable {
                override val name: String
                    get() = file.name

                override fun openRead(): InputStream = FileInputStream(file)

                override fun close() {
                    file.delete()
                }
            }
        }

        val name: String

        @Throws(FileNotFoundException::class)
        fun openRead(): InputStream
    }

    internal abstract fun buildResponse(): Device_response

    class SuccessWithResult(
        val status: String = "",
        resultFiles: List<ResultFile> = emptyList(),
    ) : CommandResult() {
        val files: List<ResultFile> = resultFiles

        /**
         * Each file is opened in turn, read entirely into a ByteString and then closed by use,
         * even when reading throws. A missing file makes openRead throw, which aborts the whole
         * response.
         */
        override fun buildResponse(): Device_response = Device_response.newBuilder().apply {
            code = Status_code.STATUS_OK
            // When there are no files, the Result message stays unset rather than being sent
            // empty.
            if (files.isNotEmpty()) {
                val result = Result.newBuilder()
                for (file in files) {
                    file.openRead().use {
                        result.addFiles(
                            VsmMessagesProto.File.newBuilder()
                                .setName(file.name)
                                .setData(ByteString.readFrom(it))
                                .build()
                        )
                    }
                }
                setResult(result.build())
            }
            // Inside apply, a bare status means the builder's field, so the constructor value is
            // reached through the labelled this. The default empty string leaves the field unset.
            if (this@SuccessWithResult.status.isNotEmpty()) {
                this.status = this@SuccessWithResult.status
            }
        }.build()
    }

    data object SUCCESS : CommandResult() {
        override fun buildResponse(): Device_response = Device_response.newBuilder().apply {
            code = Status_code.STATUS_OK
        }.build()
    }

    class MissionUploaded(
        private val missionId: Int,
        private val commandIndexById: Map<Int, Int>,
        private val status: String? = null
    ) : CommandResult() {
        override fun buildResponse(): Device_response = Device_response.newBuilder().apply {
            code = Status_code.STATUS_OK
            this.missionId = this@MissionUploaded.missionId
            // For example, a map of 7 to 0 and 9 to 1 adds two entries: vehicle command 7 at
            // mission index 0 and vehicle command 9 at index 1, in the map's iteration order.
            for ((vehicleCommandId, missionCommandIdx) in commandIndexById.entries) {
                addMissionCommandMap(
                    Mission_command_map.newBuilder()
                        .setVehicleCommandId(vehicleCommandId)
                        .setMissionCommandIdx(missionCommandIdx)
                        .build()
                )
            }
            // Only null is skipped here, so an empty string is still copied, unlike in
            // SuccessWithResult.
            if (this@MissionUploaded.status != null) {
                this.status = this@MissionUploaded.status
            }
        }.build()
    }
}
