/*
 * Holds a shared timing value for the back-click exit handling.
 */
package com.dalrevo.companion

object Constants {

    const val BACK_CLICK_EXIT_TIMER_DELAY: Long = 2000
}
