/*
 * Builds and recognizes keep-alive pings and replies on a MINA session that carries Vsm_message
 * protobufs. Each outgoing ping takes the next id from the session's message counter and stores it
 * as a session attribute. An incoming message whose id equals that attribute and that carries a
 * device response counts as the reply. Incoming pings are answered with a STATUS_OK device
 * response that echoes their message id.
 */
package com.dalrevo.vsm.sdk.messaging

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.dalrevo.vsm.sdk.messaging.mina.getMessageSession

import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory

class UcsPassiveKeepAliveMessageFactory : KeepAliveMessageFactory {

	override fun isRequest(session: IoSession?, message: Any?): Boolean {
		if (message is VsmMessagesProto.Vsm_message) {
            // A ping carries device id 0, asks for a reply, and has neither a device status nor a
            // peer registration.
            return message.hasDeviceId() && message.deviceId == 0
                    && message.responseRequired
                    && !message.hasDeviceStatus()
                    && !message.hasRegisterPeer()
		}
		return false
	}

	override fun isResponse(session: IoSession, message: Any?): Boolean {
		if (message is VsmMessagesProto.Vsm_message) {
            val messageId = message.messageId
            // This is null when no ping has been sent on the session, so no message id matches and
            // the method returns false.
            val requestId = getRequestId(session)
            if (messageId == requestId)
                return message.hasDeviceResponse()
                && !message.hasRegisterDevice()
                && !message.hasRegisterPeer()
                && message.deviceCommandsCount == 0
		}
		return false
	}

	override fun getRequest(session: IoSession): Any? {

        val builder = VsmMessagesProto.Vsm_message.newBuilder()
            .setDeviceId(0)
        val messageId = getMessageSession(session).nextMessageId()
        // The id is stored before the ping is returned, so that isResponse can match the reply
        // later.
        setRequestId(session, messageId)
		return builder
			.setMessageId(messageId)
			.setResponseRequired(true)
			.build()
	}

	override fun getResponse(session: IoSession, request: Any?): Any? {
		// The cast throws ClassCastException if the request is not a Vsm_message.
		return getResponse(request as VsmMessagesProto.Vsm_message)
	}

	private fun getResponse(request: VsmMessagesProto.Vsm_message): VsmMessagesProto.Vsm_message {
		return VsmMessagesProto.Vsm_message.newBuilder()
			.setDeviceId(0)
			.setMessageId(request.messageId)
			.setResponseRequired(false)
			.setDeviceResponse(VsmMessagesProto.Device_response.newBuilder()
				.setCode(VsmDefinitionsProto.Status_code.STATUS_OK)
				.build())
			.build()
	}

	companion object {

		private const val KEY_PING_ID = "keep_alive_request_id"

		private fun getRequestId(session: IoSession): Int? {
            return session.getAttribute(KEY_PING_ID) as Int?
        }

		private fun setRequestId(session: IoSession, value: Int?) {
            session.setAttribute(KEY_PING_ID, value)
		}
	}
}
