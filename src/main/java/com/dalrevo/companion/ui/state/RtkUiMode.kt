/*
 * Lists the RTK modes the UI can show, each paired with a string resource for its label.
 */
package com.dalrevo.companion.ui.state

import androidx.annotation.StringRes

import com.dalrevo.companion.R

enum class RtkUiMode(
	@StringRes val labelRes: Int
) {
	DISABLED(R.string.disabled),
	NTRIP(R.string.ntrip),
	D_RTK(R.string.d_rtk),
	UNKNOWN(R.string.unknown)
}
