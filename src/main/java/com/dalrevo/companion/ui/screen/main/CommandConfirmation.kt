/*
 * Models a pending command prompt. Each subclass fixes the message string resource and takes the
 * suspending action to run on confirmation. Declining does nothing by default.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.annotation.StringRes
import com.dalrevo.companion.R

/**
 * onConfirm is a suspend function, so callers must run it from a coroutine, while onDecline is a
 * plain callback.
 */
sealed class CommandConfirmation(
    @StringRes val msg: Int,
    val onConfirm: suspend () -> Unit,
    val onDecline: () -> Unit = {},
) {

    class Start(onConfirm: suspend () -> Unit) : CommandConfirmation(
        msg = R.string.confirm_start,
        onConfirm = onConfirm,
    )

    class Resume(onConfirm: suspend () -> Unit) : CommandConfirmation(
        msg = R.string.confirm_resume,
        onConfirm = onConfirm,
    )

    class Stop(onConfirm: suspend () -> Unit) : CommandConfirmation(
        msg = R.string.confirm_stop,
        onConfirm = onConfirm,
    )

    class Takeoff(onConfirm: suspend () -> Unit) : CommandConfirmation(
        msg = R.string.confirm_take_off,
        onConfirm = onConfirm,
    )

    class Land(onConfirm: suspend () -> Unit) : CommandConfirmation(
        msg = R.string.confirm_land,
        onConfirm = onConfirm,
    )

    // No subclass overrides onDecline, so declining any of these prompts runs the empty default.
    class ReturnToHome(onConfirm: suspend () -> Unit) : CommandConfirmation(
        msg = R.string.confirm_return_to_home,
        onConfirm = onConfirm,
    )
}
