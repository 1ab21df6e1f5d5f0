package com.dalrevo.facade.vehicle.route

/**
 * Private constructor keeps event kinds to the nested subclasses.
 */
sealed class ExecutorEvent private constructor(
    val msg: String,
    val source: Source,
) {

    sealed class Source {
        data object Device : Source()
        data object Vsm : Source()
        data object Msdk : Source()
    }

    /**
     * There are no hints for origin and cause of the termination.
     */
    class Unspecified(msg: String, source: Source) : ExecutorEvent(msg, source)

    class ExecutionStarted(msg: String, source: Source) : ExecutorEvent(msg, source)
    class ExecutionCompleted(msg: String, source: Source) : ExecutorEvent(msg, source)
    class ExecutionCanceled(msg: String, source: Source) : ExecutorEvent(msg, source)
    /**
     * The execution might be terminated due to some issues at the VSM or Mobile SDK level.
     */
    class ExecutionInterrupted(msg: String, source: Source) : ExecutorEvent(msg, source)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        /**
         * Runtime classes must match, so different event kinds with the same message and source
         * are never equal.
         */
        if (javaClass != other?.javaClass) return false

        other as ExecutorEvent

        if (msg != other.msg) return false
        if (source != other.source) return false

        return true
    }

    /**
     * Uses the fields equals compares; differing kinds may share a hash.
     */
    override fun hashCode(): Int {
        var result = msg.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }
}
