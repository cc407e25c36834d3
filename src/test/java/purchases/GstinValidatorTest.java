/*
 * Checks the GSTIN check-character helper and the validator against one known-good number.
 */
package purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.assessment.GstinValidator;

/** GSTINs are checked by their pattern and their check character. */
public class GstinValidatorTest {

    @Test
    public void checksPatternAndCheckCharacter() throws Exception {
        // computeCheckDigit returns the 14 given characters with the computed 15th appended.
        // Surrounding spaces are tolerated, while a wrong check character, or an X in place of the
        // fixed Z, both fail.
        assertEquals("27AAPFU0939F1ZV", GstinValidator.computeCheckDigit("27AAPFU0939F1Z"));
        assertTrue(GstinValidator.isValidGstin("27AAPFU0939F1ZV"));
        assertTrue(GstinValidator.isValidGstin(" 27AAPFU0939F1ZV "));
        assertFalse(GstinValidator.isValidGstin("27AAPFU0939F1ZW"));
        assertFalse(GstinValidator.isValidGstin("27AAPFU0939F1XV"));
    }
}
