package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.AirLinkKey
import kotlin.jvm.internal.FunctionReferenceImpl

/** KFunction adapter: (String) -> AirLinkKey (createWiFiLinkKey). */
internal object WifiLinkKeyFactory : FunctionReferenceImpl(
    1,
    AirLinkKey::class.java,
    "createWiFiLinkKey",
    "createWiFiLinkKey(Ljava/lang/String;)Ldji/keysdk/AirLinkKey;",
    0,
), (String) -> AirLinkKey {
    /**
     * One shared object serves every caller; the signature string above must stay in step with
     * createWiFiLinkKey.
     */
    override fun invoke(p1: String): AirLinkKey = AirLinkKey.createWiFiLinkKey(p1)
}
