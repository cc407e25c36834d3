/*
 * Lists five poll states, each carrying a label equal to its constant name, plus a Kotlin
 * EnumEntries list in declaration order.
 */
package app.assessment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PollStatus {
    CORRECT("CORRECT"),
    INCORRECT("INCORRECT"),
    TIME_UP("TIME_UP"),
    NO_POLL("NO_POLL"),
    POLL_RECEIVED("POLL_RECEIVED");

    private static final EnumEntries<PollStatus> valueList = EnumEntriesKt.enumEntries(PollStatus::buildValues);

    private final String label;

    PollStatus(String label) {
        this.label = label;
    }

    private static final PollStatus[] buildValues() {
        return new PollStatus[]{
                CORRECT,
                INCORRECT,
                TIME_UP,
                NO_POLL,
                POLL_RECEIVED};
    }

    /**
     * For every constant the label matches name().
     */
    public final String getLabel() {
        return this.label;
    }
}
