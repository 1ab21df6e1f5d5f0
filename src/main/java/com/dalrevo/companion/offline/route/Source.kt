package com.dalrevo.companion.offline.route

/** Where the route list is loaded from: UgCS or local storage. */
enum class Source {
    /**
     * The reload helpers always use this source.
     */
    Ucs,
    LocalStorage
}
