/*
 * Closes the shown dialog through the callback ShowDialog sets, and does nothing before then.
 */
package com.dalrevo.companion.ui.components.dialog

class DialogController {
    internal var onClose: (()->Unit)? = null
    fun close(){
        onClose?.let { it() }
    }
}
