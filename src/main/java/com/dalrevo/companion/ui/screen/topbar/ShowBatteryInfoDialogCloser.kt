/*
 * Calling an instance runs the dialog controller's close, through interface delegation.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.companion.ui.components.dialog.DialogController

internal class ShowBatteryInfoDialogCloser(
    dialogController: DialogController
) : () -> Unit by dialogController::close
