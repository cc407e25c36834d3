package com.galridex.reader.models

/**
 * The address of the organisation's community web screen for the signed-in user, and the
 * community token that goes with it.
 */
data class SceneCommunityResponse(
    val scenesUrl: String? = null,
    val communityToken: String? = null,
)
