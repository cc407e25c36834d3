/*
 * Gives Gson the full List<ApplicablePromoCodesItem> type so a JSON array can be parsed into that
 * list.
 */
package activespeaker

import com.google.gson.reflect.TypeToken
import com.galridex.reader.models.ApplicablePromoCodesItem

class ApplicablePromoCodesTypeToken internal constructor() :
    TypeToken<List<ApplicablePromoCodesItem>>()
