package com.galridex.reader.models

/**
 * One answer option of a live poll: its label ("A" to "F", "True" or "False") and whether the user
 * has it selected.
 */
data class PollAnswerOption(
    val option: String,
    var selected: Boolean? = false
)
