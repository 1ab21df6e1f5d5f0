/*
 * Gives enum constants a numeric id, which enum command parameters send.
 */
package com.dalrevo.skyhub.messaging

interface IdentifiableEnum {
    val id: Int
}
