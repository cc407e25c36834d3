package model

/** The signed-in user's profile, as far as the sign-in screen reads it. */
data class UserModel(
    val userId: String? = null,
)
