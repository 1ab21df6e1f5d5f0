package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.StateFlow

interface RcLink {

    /**
     * A StateFlow keeps the latest controller, so new collectors receive it at once.
     */
    val rc: StateFlow<RemoteController?>

    fun onDestroy()
}
