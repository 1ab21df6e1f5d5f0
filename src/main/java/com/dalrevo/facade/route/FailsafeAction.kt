/*
 * Serializable response choices; kotlinx.serialization encodes each constant by its declared name.
 */
package com.dalrevo.facade.route

import kotlinx.serialization.Serializable

@Serializable
enum class FailsafeAction {
    ReturnHome, Land, Wait, Continue
}
