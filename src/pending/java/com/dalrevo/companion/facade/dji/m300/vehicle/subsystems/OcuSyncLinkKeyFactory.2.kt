package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.AirLinkKey
import kotlin.jvm.internal.FunctionReferenceImpl

/** KFunction adapter: (String) -> AirLinkKey (createOcuSyncLinkKey). */
internal object OcuSyncLinkKeyFactory : FunctionReferenceImpl(
    1,
    AirLinkKey::class.java,
    "createOcuSyncLinkKey",
    "createOcuSyncLinkKey(Ljava/lang/String;)Ldji/keysdk/AirLinkKey;",
    0,
), (String) -> AirLinkKey {
    /**
     * The string argument goes straight to createOcuSyncLinkKey; keep the name and signature above
     * matching it.
     */
    override fun invoke(p1: String): AirLinkKey = AirLinkKey.createOcuSyncLinkKey(p1)
}
