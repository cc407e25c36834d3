/*
 * Declares four fixed keys (error code, error reason, app name and device id), plus a Kotlin
 * EnumEntries list built from the same constants in declaration order.
 */
package app.assessment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExtraKey {
    ERROR_CODE,
    ERROR_REASON,
    APP_NAME,
    DEVICE_ID;

    private static final EnumEntries<ExtraKey> valueList = EnumEntriesKt.enumEntries(ExtraKey::buildValues);

    private static final ExtraKey[] buildValues() {
        return new ExtraKey[]{
                ERROR_CODE,
                ERROR_REASON,
                APP_NAME,
                DEVICE_ID
        };
    }
}
