/*
 * Wraps a connected Client with the session's requests: authorizeHci stores the client id that the
 * server assigns, and login, getObjectList and processRoute each put that id into their request.
 * Every method sends through Client.execute, which blocks until the matching response, then casts
 * the reply to the expected response type. Until authorizeHci runs, clientId stays 0 and is sent
 * as 0.
 */
package com.dalrevo.ucs.client

import com.dalrevo.ucs.proto.DomainProto.DomainObjectWrapper
import com.dalrevo.ucs.proto.DomainProto.ProcessedRoute
import com.dalrevo.ucs.proto.DomainProto.Route
import com.dalrevo.ucs.proto.MessagesProto.AuthorizeHciRequest
import com.dalrevo.ucs.proto.MessagesProto.AuthorizeHciResponse
import com.dalrevo.ucs.proto.MessagesProto.GetObjectListRequest
import com.dalrevo.ucs.proto.MessagesProto.GetObjectListResponse
import com.dalrevo.ucs.proto.MessagesProto.LoginRequest
import com.dalrevo.ucs.proto.MessagesProto.LoginResponse
import com.dalrevo.ucs.proto.MessagesProto.ProcessRouteRequest
import com.dalrevo.ucs.proto.MessagesProto.ProcessRouteResponse
import com.google.protobuf.Message

/**
 * A session on a connected [client]: [authorizeHci] first (it gives [clientId]), then [login],
 * then the requests.
 */
open class ClientSession(val client: Client) {

    /**
     * Only authorizeHci sets this; calling it again replaces the earlier id.
     */
    var clientId: Int = 0
        private set

    fun authorizeHci() {
        // If the reply is another message type, the cast throws ClassCastException; server
        // refusals come from execute as UcsException instead.
        val response = client.execute(AuthorizeHciRequest.getDefaultInstance()) as AuthorizeHciResponse
        clientId = response.clientId
    }

    /**
     * @throws UcsException "Authentication failed." when the station refuses the credentials
     */
    fun login(userName: String, password: String) {
        val request = LoginRequest.newBuilder()
            .setClientId(clientId)
            .setUserLogin(userName)
            .setUserPassword(password)
            .build()
        val response = client.execute(request) as LoginResponse
        // A reply without a user counts as refused credentials, although execute itself threw
        // nothing.
        if (!response.hasUser()) throw UcsException("Authentication failed.")
    }

    /**
     * Objects of the type whose simple name is [objectType]'s, with their dependencies when
     * [refreshDependencies].
     */
    open fun getObjectList(
        objectType: Class<out Message>,
        refreshDependencies: Boolean
    ): List<DomainObjectWrapper> {
        val request = GetObjectListRequest.newBuilder()
            .setClientId(clientId)
            .setObjectType(objectType.simpleName)
            .setRefreshDependencies(refreshDependencies)
            .build()
        return (client.execute(request) as GetObjectListResponse).objectsList
    }

    fun processRoute(route: Route): ProcessedRoute {
        val request = ProcessRouteRequest.newBuilder()
            .setClientId(clientId)
            .setRoute(route)
            .build()
        return (client.execute(request) as ProcessRouteResponse).processedRoute
    }
}
