/*
 * Maps each feed item type to its API name and integer code, and looks types up in reverse by code
 * or by API name. Both lookups scan the constants in declaration order and fall back to NONE when
 * nothing matches, so an unknown code or name yields NONE instead of an error.
 */
package torvobex

/**
 * THIS IS THE ENUM CLASS WHICH CONTAINS MAPPING BETWEEN THE ITEM TYPE, ITS API NAME AND ITS INTEGER CODE
 */
enum class FeedItemType(@get:JvmName("getApiName")  val apiName: String, @get:JvmName("getCode") val code: Int) {

    CONTINUE_WATCHING("continue_watching", 102),
    PACKAGE("package", 108),
    COURSE("course", 109),
    CATEGORY("category", 110),
    CAROUSEL("carousel", 111),
    STORE_CAROUSEL("store_offers", 112),
    FOOTER("footer",113),
    MEMBERSHIP("membership", 114),
    LIVE_SESSIONS("live_sessions", 115),
    LOADING("loading", 777),
    NONE("none", 999);

    companion object FeedItemTypeLookup {
        fun fromCode(code: Int): FeedItemType {
            for (feedItemType in FeedItemType.values()) {
                if (feedItemType.code == code) {
                    return feedItemType
                }
            }
            return NONE
        }

        /**
         * A null apiName matches no constant, because every constant has a non-null name, so null
         * returns NONE.
         */
        fun fromApiName(apiName: String?): FeedItemType {
            for (feedItemType in FeedItemType.values()) {
                if (feedItemType.apiName == apiName) {
                    return feedItemType
                }
            }
            return NONE
        }
    }

}
