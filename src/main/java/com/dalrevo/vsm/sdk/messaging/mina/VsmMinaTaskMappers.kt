package com.dalrevo.vsm.sdk.messaging.mina

import com.dalrevo.vsm.sdk.messaging.TaskMapper
import org.apache.mina.core.session.IoEvent
import org.apache.mina.core.session.IoEventType

object VsmMinaTaskMappers {

    /**
     * A [TaskMapper] for the MINA events that [MinaAcceptor] hands to its executor: a received
     * message is mapped to [keyOf] of the message, any other event to null. Tasks with equal keys
     * run one after another in arrival order; tasks with different keys don't wait for each other.
     */
    fun newMapper(keyOf: (message: Any) -> Any): TaskMapper = object : TaskMapper {
        override fun map(runnable: Runnable): Any? {
            val event = runnable as? IoEvent ?: return null
            if (event.type != IoEventType.MESSAGE_RECEIVED) return null
            return event.parameter?.let(keyOf)
        }
    }
}
