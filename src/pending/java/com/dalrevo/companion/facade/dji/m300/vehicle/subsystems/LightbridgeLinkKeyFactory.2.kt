package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.AirLinkKey
import kotlin.jvm.internal.FunctionReferenceImpl

/** KFunction adapter: (String) -> AirLinkKey (createLightbridgeLinkKey). */
internal object LightbridgeLinkKeyFactory : FunctionReferenceImpl(
    1,
    AirLinkKey::class.java,
    "createLightbridgeLinkKey",
    "createLightbridgeLinkKey(Ljava/lang/String;)Ldji/keysdk/AirLinkKey;",
    0,
), (String) -> AirLinkKey {
    /**
     * Arity 1 and the name and JVM signature passed above must describe exactly this
     * createLightbridgeLinkKey call.
     */
    override fun invoke(p1: String): AirLinkKey = AirLinkKey.createLightbridgeLinkKey(p1)
}
