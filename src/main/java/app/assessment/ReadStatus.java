/*
 * Lists six reading or attempt states, each carrying a label equal to its constant name, plus a
 * Kotlin EnumEntries list built in declaration order.
 */
package app.assessment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ReadStatus {
    NOT_STARTED("NOT_STARTED"),
    STARTED("STARTED"),
    COMPLETED("COMPLETED"),
    EXPIRED("EXPIRED"),
    RESUMED("RESUMED"),
    ATTEMPT_AGAIN("ATTEMPT_AGAIN");

    private static final EnumEntries<ReadStatus> valueList = EnumEntriesKt.enumEntries(ReadStatus::buildValues);

    /**
     * Not final, but nothing here reassigns it after the constructor.
     */
    private String label;

    ReadStatus(String label) {
        this.label = label;
    }

    private static final ReadStatus[] buildValues() {
        return new ReadStatus[]{
                NOT_STARTED,
                STARTED,
                COMPLETED,
                EXPIRED,
                RESUMED,
                ATTEMPT_AGAIN};
    }

    public final String getLabel() {
        return this.label;
    }
}
