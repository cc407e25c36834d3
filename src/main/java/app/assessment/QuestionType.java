/*
 * Lists three question kinds, each carrying a label equal to its constant name, plus a Kotlin
 * EnumEntries list built in declaration order.
 */
package app.assessment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum QuestionType {
    MULTIPLE_CORRECT("MULTIPLE_CORRECT"),
    SINGLE_CORRECT("SINGLE_CORRECT"),
    BINARY_CHOICE("BINARY_CHOICE");

    private static final EnumEntries<QuestionType> valueList = EnumEntriesKt.enumEntries(QuestionType::buildValues);

    private final String label;

    QuestionType(String label) {
        this.label = label;
    }

    private static final QuestionType[] buildValues() {
        return new QuestionType[]{
                MULTIPLE_CORRECT,
                SINGLE_CORRECT,
                BINARY_CHOICE};
    }

    /**
     * For every constant the label matches name().
     */
    public final String getLabel() {
        return this.label;
    }
}
