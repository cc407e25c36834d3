package app.assessment;

import es.a_2;
import es.b_2;

public enum ExtraKey {
    ERROR_CODE,
    ERROR_REASON,
    APP_NAME,
    DEVICE_ID;

    /**
     * The buildValues method lists all four constants in declaration order. Keep it in step when
     * adding a key.
     */
    private static final a_2 valueList = b_2.a(ExtraKey::buildValues);

    private static final ExtraKey[] buildValues() {
        return new ExtraKey[]{
                ERROR_CODE,
                ERROR_REASON,
                APP_NAME,
                DEVICE_ID
        };
    }
}
