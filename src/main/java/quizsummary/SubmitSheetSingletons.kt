/*
 * Holds two lambdas for the submit sheet: one calls SubmitBottomSheet with fixed sample text, and
 * the other does nothing beyond the usual guard and the o_2.U/o_2.T bracket.
 */
package quizsummary

import t0.l_2
import t0.o_2

object SubmitSheetSingletons {
    /**
     * Cast to Function2<l_2, Int, Unit> so the field's type is the plain function type rather than
     * whatever b1.c_2.c returns.
     */
    val contentComposable = b1.c_2.c(
        760287868,
        false
    ) { composer: l_2, changed: Int ->
        if ((changed and 0xb) != 0x2 || !composer.c()) {
            if (o_2.I()) {
                o_2.U(
                    760287868,
                    changed,
                    -1,
                    "com.galridex.reader.customviews.compseviews.ComposableSingletons\$SubmitBottomSheetComposableKt.lambda-2.<anonymous> (SubmitBottomSheetComposable.kt:122)"
                )
            }
            // Passes null, two texts, false, the texts Submit and Cancel and two no-op callbacks;
            // the last two ints are the fixed flags 0xdb61b0 and 0x9.
            SubmitBottomSheet(
                null,
                "Submit quiz",
                "Are you sure you want to submit your responses? You will not be able to edit your response once you submit.",
                false,
                "Submit",
                "Cancel",
                { },
                { },
                composer,
                0xdb61b0,
                0x9
            )
            if (o_2.I()) {
                o_2.T()
            }
        } else composer.k()
    } as Function2<l_2, Int, Unit>

    val placeholderComposable = b1.c_2.c(
        -2068376753,
        false
    ) { composer: l_2, changed: Int ->
        if ((changed and 0xb) != 0x2 || !composer.c()) {
            if (o_2.I()) {
                o_2.U(
                    -2068376753,
                    changed,
                    -1,
                    "com.galridex.reader.customviews.compseviews.ComposableSingletons\$SubmitBottomSheetComposableKt.lambda-1.<anonymous> (SubmitBottomSheetComposable.kt:59)"
                )
            }
            // Nothing runs between o_2.U and o_2.T, so calling placeholderComposable only runs the
            // guard and this bracket.
            if (o_2.I()) {
                o_2.T()
            }
        } else composer.k()
    } as Function2<l_2, Int, Unit>
}
