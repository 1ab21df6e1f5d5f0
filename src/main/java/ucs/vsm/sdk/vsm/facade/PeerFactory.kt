/*
 * Single-method interface whose createPeer returns a Peer.
 */
package ucs.vsm.sdk.vsm.facade

fun interface PeerFactory {
    fun createPeer(): Peer
}
