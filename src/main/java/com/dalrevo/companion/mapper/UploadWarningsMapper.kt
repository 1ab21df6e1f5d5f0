/*
 * Turns each upload-panel warning into the text shown to the user. Most cases use a fixed Phrase,
 * and the three route-limit warnings pass their own message through. The when has no else branch,
 * so a new Warning subtype will not compile until it gets a case here.
 */
package com.dalrevo.companion.mapper

import com.dalrevo.companion.offline.route.UploadPanelViewModel
import com.dalrevo.facade.Phrase
import kotlin.math.abs

class UploadWarningsMapper {
    fun localizeWarning(warning: UploadPanelViewModel.Warning): String {
        return when (warning) {
            is UploadPanelViewModel.Warning.RthDisabled ->
                Phrase.SmartRthDisabled.localized

            is UploadPanelViewModel.Warning.TakeoffPointAltitudeCorrection -> {
                // Throws IllegalStateException for a correction of exactly zero, so callers must
                // only raise this warning for a nonzero value.
                check(warning.meters != .0) { "Warning only for non-zero altitude correction" }
                // A positive correction picks the "lower" phrase and a negative one picks
                // "higher", and both get the magnitude. For example, -12.5 gives the higher
                // warning with 12.5.
                if (warning.meters > 0.0) {
                    Phrase.TakeoffPointAltitudeLowerWarning.getLocalized(abs(warning.meters))
                } else {
                    Phrase.TakeoffPointAltitudeHigherWarning.getLocalized(abs(warning.meters))
                }
            }

            is UploadPanelViewModel.Warning.RouteDistanceLimitExceeded -> warning.message
            is UploadPanelViewModel.Warning.RouteHeightLimitExceeded -> warning.message
            is UploadPanelViewModel.Warning.RouteMaxAltitudeExceedsPlatformMaxAltitude -> warning.message

            is UploadPanelViewModel.Warning.NotNormalPositioningMode ->
                Phrase.ChangeRcFlightModeToNP.localized

            is UploadPanelViewModel.Warning.ObstacleAvoidanceTurnedOff ->
                Phrase.ObstacleAvoidanceTurnedOffWarning.localized
        }
    }
}
