/*
 * Holds a single error constant for a rooted device, with a Kotlin EnumEntries list containing
 * only that constant.
 */
package app.assessment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SecurityError {
    ROOTED_DEVICE_ERROR;

    private static final EnumEntries<SecurityError> valueList = EnumEntriesKt.enumEntries(SecurityError::buildValues);

    private static final SecurityError[] buildValues() {
        return new SecurityError[]{
                ROOTED_DEVICE_ERROR};
    }
}
