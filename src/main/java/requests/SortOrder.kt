package requests

/**
 * Sorting of a list: the field and "ascend" or "descend".
 */
class SortOrder(
    val field: String,
    val order: String
)
