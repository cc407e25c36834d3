package app.assessment;

import es.a_2;
import es.b_2;

public enum SecurityError {
    ROOTED_DEVICE_ERROR;

    /**
     * The buildValues method lists every constant in declaration order. Add any new constant there
     * as well.
     */
    private static final a_2 valueList = b_2.a(SecurityError::buildValues);

    /**
     * This must return every constant, in the same order as declared.
     */
    private static final SecurityError[] buildValues() {
        return new SecurityError[]{
                ROOTED_DEVICE_ERROR};
    }
}
