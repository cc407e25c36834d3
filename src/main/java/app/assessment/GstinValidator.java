/*
 * Validates GSTIN-format identifiers. isValidGstin first matches the 15-character layout with a
 * regex, then recomputes the last character with computeCheckDigit from the first 14 and compares
 * the two. Any exception in either step, including one from a null input, makes the result false.
 */
package app.assessment;

public class GstinValidator {

    /**
     * Only the text is trimmed, and the regex must match the whole trimmed string.
     */
    public static boolean matchesPattern(String text, String regex) {
        boolean matches = text.trim().matches(regex);
        return matches;
    }

    public static String computeCheckDigit(String gstin) throws Exception {
        /* After combining state code, PAN number, entity code and default Z
         * we get 14 characters. This routine is used to find the 15th character.
         */
        try {
            if (gstin == null) {
                throw new Exception("GSTIN supplied for checkdigit calculation is null");
            }
            String chkDig = "";
            char[] charArray = gstin.trim().toUpperCase().toCharArray();
            char[] caSource = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            int iFactor = 2;
            int iIndex = 0;
            int iDigit = 0;
            int iCpCodePos = 0;
            int iCodePoint = 0;
            int iSum = 0;

            int iSourceLength = caSource.length;
            int iInputCharsLength = charArray.length;

            // Scans right to left with weights 2, 1, 2, ... starting at the last character. Each
            // character's index in 0-9A-Z is weighted, then folded as quotient plus remainder by
            // 36. Example: for "12", '2' gives 2×2=4 and '1' gives 1×1=1, so the sum is 5 and the
            // index is (36−5)%36=31, giving "12V". A 'Z' weighted by 2 gives 70, folded to
            // 1+34=35.
            for (int iIterator = iInputCharsLength-1; iIterator >= 0; iIterator--) {
                // A character outside 0-9A-Z keeps -1 and lowers the sum.
                iCodePoint = -1;

                for (iIndex = 0; iIndex < caSource.length; iIndex++) {
                    if (caSource[iIndex] == charArray[iIterator]) {
                        iCodePoint = iIndex;
                    }
                }

                iDigit = (iCodePoint * iFactor);
                iFactor = (iFactor == 2) ? 1 : 2;
                iDigit = (iDigit / iSourceLength) + (iDigit % iSourceLength);
                iSum += iDigit;
            }

            iCpCodePos =  (iSourceLength - (iSum % iSourceLength)) % iSourceLength;
            // The check character is appended to the input as given, not to the trimmed,
            // uppercased copy used for the sum.
            chkDig = gstin + caSource[iCpCodePos];
            return chkDig;
        } catch (Exception e) {
            throw e; // rethrow all caught exceptions
        }
    }

    public static boolean isValidGstin(String gstin) {
        // Size : 15
        // 1 - 2 : State Code
        // 3 - 12 : PAN Number
        // 13 : Entity code
        // 14 : by default Z
        // 15 : Check digit

        boolean isMatched = false;
        try {
            isMatched = matchesPattern(gstin,"[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9A-Za-z]{1}[Z]{1}[0-9a-zA-Z]{1}");
            if (isMatched) {
                isMatched = checkDigitMatches(gstin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMatched;
    }

    private static boolean checkDigitMatches(String gstin) throws Exception {
        // Drops the last character of the trimmed input, recomputes it and compares the whole
        // trimmed string case-sensitively. The check character must therefore be an uppercase
        // letter or a digit to match.
        String gstinWithCheckDigit = computeCheckDigit(gstin.trim().substring(0,gstin.trim().length()-1));
        return gstin.trim().equals(gstinWithCheckDigit);
    }
}
