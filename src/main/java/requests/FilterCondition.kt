package requests

/**
 * One condition on the sessions' archived flag, e.g. ("EQUALS", false) for those not archived.
 */
class FilterCondition(
    val operator: String,
    val value: Any
)
