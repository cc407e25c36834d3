package auth

import models.FrameBaseBinding

/**
 * What this participant may do in a webinar: manage the stage (hosts), and its access to the
 * stage, as the meeting's mode gives it and as granted to it.
 */
class Permissions(
    private val canManageStage: Boolean,
    private val stageAccess: FrameBaseBinding
) {
    class Permission(val isGranted: Boolean)

    class StageMode(val access: FrameBaseBinding)

    class StagePermission(val access: FrameBaseBinding, val mode: StageMode)

    fun stage(): Permission = Permission(canManageStage)

    fun stagePermission(): StagePermission = StagePermission(stageAccess, StageMode(stageAccess))
}
