/*
 * Holds the suggestion list for a typed query; a missing list and missing fields all stay null.
 */
package search

/**
 * Store search suggestions for a typed query: each with the title shown and the course it opens.
 */
data class SearchSuggestionsResponse(
    val data: List<Suggestion>? = null,
) {
    data class Suggestion(
        val title: String? = null,
        val courseUrl: String? = null,
        val type: String? = null,
    )
}
