/*
 * Supplies a new SkyhubMissionBuilder on each call, so builder instances are not reused between
 * calls.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.skyhub.SkyhubMissionBuilder

private object VsmUploadMissionBuilderFactory : () -> SkyhubMissionBuilder {

    override fun invoke(): SkyhubMissionBuilder {
        return SkyhubMissionBuilder()
    }

}
