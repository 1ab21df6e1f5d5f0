/*
 * Carries byte messages between this app and the onboard device through the aircraft's flight
 * controller. Bytes from the SDK callback are pushed into a shared flow that the
 * OnboardMessageChannel base reads, while send writes outgoing data to the payload link. One
 * lazily built instance is shared. Construction throws unless the SDK product is an aircraft with
 * a flight controller.
 */
package com.dalrevo.companion.facade.dji.m300

import com.dalrevo.skyhub.OnboardMessageChannel
import dji.sdk.flightcontroller.FlightController
import dji.sdk.products.Aircraft
import dji.sdk.sdkmanager.DJISDKManager
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.java.KoinJavaComponent

class M300ChannelToSkyhub private constructor(
    private val _input: MutableSharedFlow<ByteArray>,
    override val packageMaxSizeBytes: Int = PACKAGE_SIZE_BYTES,
) : OnboardMessageChannel(_input) {

    private val sdkManager: DJISDKManager by KoinJavaComponent.inject(DJISDKManager::class.java)

    private val fc: FlightController

    init {
        fc = when (val product = sdkManager.product) {
            is Aircraft -> product.flightController
                ?: throw IllegalStateException("Cannot initialize M300 Channel to SkyHub," +
                        " cause flight controller is null")
            else -> throw IllegalStateException("Cannot initialize M300 Channel to SkyHub," +
                    " cause product is not aircraft")
        }
        // Registered during construction, so incoming bytes reach _input as soon as the instance
        // exists.
        fc.setOnboardSDKDeviceDataCallback(::onReceive)
    }

    override suspend fun send(data: ByteArray) {
        fc.sendDataToPayload(data)
    }

    private fun onReceive(bytes: ByteArray) {
        // tryEmit never suspends, so the SDK callback is not blocked; the flow's 100 extra slots
        // with DROP_OLDEST keep the newest data when readers lag.
        if (!_input.tryEmit(bytes)) {
            log.error("Missed ${bytes.size} bytes.")
        }
    }

    companion object {

        const val PACKAGE_SIZE_BYTES = 100

        /**
         * Created on the first discover call; if the constructor throws, the lazy value stays
         * unset and the next access tries again.
         */
        private val channel by lazy {
            M300ChannelToSkyhub(
                MutableSharedFlow(
                    extraBufferCapacity = 100,
                    onBufferOverflow = BufferOverflow.DROP_OLDEST,
                )
            )
        }

        suspend fun discover(): M300ChannelToSkyhub = channel
    }
}
