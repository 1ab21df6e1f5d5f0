package com.dalrevo.companion.widgets.sensors

import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.skyhub.SensorType

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flatMapMerge

import org.koin.java.KoinJavaComponent

fun scalarSensorWidget(sensorType: SensorType.Scalar): ScalarSensorWidget {
    val rcLink: RcLink by KoinJavaComponent.inject(RcLink::class.java)
    val sensorValues = rcLink.rc
        .flatMapMerge { it?.aircraft ?: emptyFlow() }
        .flatMapMerge { it?.skyhub?.sensors ?: emptyFlow() }
        .flatMapConcat { it.filter { s -> s.type == sensorType }.asFlow() }
        .flatMapLatest { it.events }

    return ScalarSensorWidget(sensorType, sensorValues)
}

suspend fun setRecordingState(isRecording: Boolean) {
    val rcLink: RcLink by KoinJavaComponent.inject(RcLink::class.java)
    // Only the first aircraft emission is used. If it is null or none arrives before completion,
    // nothing changes.
    val rc = rcLink.rc.flatMapMerge { it?.aircraft ?: emptyFlow() }
        .firstOrNull()
        ?: return
    rc.skyhub?.setRecording(isRecording)
}
