/*
 * Wraps the system vibrator service so callers pick a vibration length from three preset Duration
 * values or a custom one, which is converted to whole milliseconds when vibrating.
 */
package com.dalrevo.companion.ui.components

import android.content.Context
import kotlin.time.Duration.Companion.milliseconds

class Vibrator(context: Context) {
    private val vibrator: android.os.Vibrator =
        context.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator

    fun vibrate(duration: Duration){
        vibrator.vibrate(duration.time.inWholeMilliseconds)
    }
    fun cancel(){
        vibrator.cancel()
    }
    sealed class Duration private constructor(val time: kotlin.time.Duration){
        /**
         * A zero or negative time, such as Custom(0.milliseconds), throws IllegalArgumentException
         * when constructed.
         */
        init {
            require(time > 0.milliseconds)
            { "Duration must positive" }
        }

        object Short : Duration(40.milliseconds)
        object Medium : Duration(120.milliseconds)
        object Long : Duration(360.milliseconds)
        class Custom(time: kotlin.time.Duration) : Duration(time)
    }
}
