/*
 * Request body for one page of live sessions. Filter, sort and query stay null unless set, and
 * paging starts at offset 0 with 10 items.
 */
package requests

/**
 * Body of a live sessions list request: filter, sort order, page (offset and limit) and an
 * optional search text.
 */
class LiveSessionsRequest {
    var filter: SessionFilter? = null
    var sortOrder: SortOrder? = null
    var offset: Int = 0
    var limit: Int = 10
    var query: String? = null
}
