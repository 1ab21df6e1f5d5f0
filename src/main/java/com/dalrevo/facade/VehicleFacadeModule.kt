/*
 * Builds Koin modules that register singletons: mapping and mission-identifier services rooted at
 * the given storage directory, a logs service fed by a flow, and a ProtoBuf instance for
 * polymorphic mission deserializers. The log flow follows the current remote controller, then its
 * aircraft, then that aircraft's log.
 */
package com.dalrevo.facade

import com.dalrevo.facade.serialization.NotSupportedDeserializer
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.MissionIdentifier
import com.dalrevo.facade.vehicle.route.RouteMappingService
import com.dalrevo.facade.vehicle.skyhub.SkyhubMission
import java.io.File
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.plus
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import kotlinx.serialization.protobuf.ProtoBuf
import org.koin.dsl.module

fun vehicleFacadeModule(
    storagePath: File
) = module {
    single {
        RouteMappingService(storagePath)
    }

    single {
        MissionIdentifier(storagePath)
    }

    // Each transformLatest cancels the inner collection when a newer controller or aircraft
    // arrives, so only the latest aircraft's log is forwarded; a null controller, aircraft or log
    // becomes null, which filterNotNull drops, so nothing is emitted while nothing is attached.
    single {
        // Vehicle log of the aircraft currently attached to the active remote controller
        SkyhubLogsService(
            vehicleLog = get<RcLink>().rc
                .transformLatest { controller ->
                    emitAll(
                        flow = controller?.aircraft
                            ?.transformLatest { aircraft ->
                                emitAll(
                                    flow = aircraft?.vehicleLog
                                        ?: flowOf(null)
                                )
                            }
                            ?: flowOf(null)
                    )
                }
                .filterNotNull()
        )
    }
}

fun serializationModule(
    missionSerializers: SerializersModule
) = module {
    single {
        ProtoBuf {
            // The caller's missionSerializers are merged into this module, adding their
            // registrations to the built-in ones.
            serializersModule = SerializersModule {
                polymorphic(AircraftMission.Deserializer::class) {
                    subclass(
                        SkyhubMission.Deserializer::class,
                        SkyhubMission.Deserializer.serializer()
                    )
                    subclass(NotSupportedDeserializer::class)
                }
            } + missionSerializers
        }
    }
}
