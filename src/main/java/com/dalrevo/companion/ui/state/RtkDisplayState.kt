/*
 * Maps an RtkState to one of four display cases, each giving its status text. Three of them read a
 * string resource from the given Context, while NotConnected returns the details string carried
 * over unchanged from the state.
 */
package com.dalrevo.companion.ui.state

import android.content.Context
import com.dalrevo.companion.R
import com.dalrevo.facade.rtk.RtkState

sealed class RtkDisplayState {
    abstract fun getText(ctx: Context): String
    object Disabled: RtkDisplayState() {
        override fun getText(ctx: Context): String {
            return ctx.getString(R.string.rtk_disabled)
        }
    }
    object Connected: RtkDisplayState() {
        override fun getText(ctx: Context): String {
            return ctx.getString(R.string.rtk_connected)
        }
    }
    data class NotConnected(private val details: String): RtkDisplayState() {
        override fun getText(ctx: Context): String {
            return details
        }
    }
    object ConnectedDataNotInUse: RtkDisplayState() {
        override fun getText(ctx: Context): String {
            return ctx.getString(R.string.rtk_connected_data_not_in_use)
        }
    }

    companion object {

        /**
         * A connected state shows as Connected only when isFixed is true; otherwise it becomes
         * ConnectedDataNotInUse.
         */
        fun fromRtkState(state: RtkState): RtkDisplayState = when (state) {
            RtkState.Disabled -> Disabled

            is RtkState.Connected -> if (state.isFixed) Connected else ConnectedDataNotInUse

            is RtkState.Other -> NotConnected(state.details)
        }

    }
}
