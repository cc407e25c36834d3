/*
 * Holds two lambdas for the quiz summary: a thin divider row that takes a receiver argument, and a
 * sample summary screen filled with fixed data. Both are built once by b1.c_2.c under fixed keys
 * that are repeated in their o_2.U calls. Each runs its body only after a guard on the Int
 * argument and composer.c(), falling back to composer.k(). In each body, o_2.U and o_2.T sit under
 * separate o_2.I() checks around the content call.
 */
package quizsummary

import androidx.compose.foundation.c_2
import androidx.compose.foundation.layout.q_2
import androidx.compose.ui.e_2
import com.galridex.reader.models.QuizSummaryModel
import com.galridex.reader.models.QuizSummaryModelValue
import d0.b_2
import l1.g0_2
import s2.h_2
import t0.l_2
import t0.o_2
import zr.s_2

object QuizSummarySingletons {
    /**
     * Takes a b_2 receiver first, so its Int is checked against mask 0x51 rather than 0xb.
     */
    val dividerItem: (b_2, l_2, Int) -> Unit = b1.c_2.c(-1659942700, false) { receiver: b_2, composer: l_2, changed: Int ->
        if ((changed and 0x51) != 0x10 || !composer.c()) {
            if (o_2.I()) {
                o_2.U(
                    -1659942700,
                    changed,
                    -1,
                    "com.galridex.reader.customviews.compseviews.ComposableSingletons\$QuizSummaryScreenKt.lambda-1.<anonymous> (QuizSummaryScreen.kt:61)"
                )
            }
            // The modifier is built inside out: q_2.g on e_2.a_5 with 0.0f and flag 1, then q_2.h
            // with h_2.m(1), then c_2.d with the value from g0_2.d; reordering these calls changes
            // which step wraps which.
            m0.o_2.a(
                c_2.d(
                    q_2.h(
                        q_2.g(
                            e_2.a_5,
                            0.0f,
                            0x1,
                            null
                        ),
                        h_2.m(0x1)
                    ),
                    g0_2.d(0xfff1efff),
                    null,
                    0x2,
                    null
                ),
                0L,
                0.0f,
                0.0f,
                composer,
                0x6,
                0xe
            )
            // Runs only under the same o_2.I() check as the earlier o_2.U call, keeping the two
            // calls paired.
            if (o_2.I()) {
                o_2.T()
            }
        } else composer.k()
    } as (b_2, l_2, Int) -> Unit
    /**
     * Calls QuizSummaryScreen.show with null first two arguments, e_2.a_5, a four-entry list and
     * two no-op callbacks.
     */
    val sampleSummaryScreen: (l_2, Int) -> Unit = b1.c_2.c(-1786647115, false) { composer: l_2, changed: Int ->
        if ((changed and 0xb) != 0x2 || !composer.c()) {
            if (o_2.I()) {
                o_2.U(
                    -1786647115,
                    changed,
                    -1,
                    "com.galridex.reader.customviews.compseviews.ComposableSingletons\$QuizSummaryScreenKt.lambda-2.<anonymous> (QuizSummaryScreen.kt:158)"
                )
            }
            // The first three QuizSummaryModel entries share the same seven label/value rows and
            // the title DLR, and only the first passes a fourth true argument; the fourth entry
            // takes its rows from s_2.n(), with the title HELLO and false, so the sample holds
            // both values of the third argument.
            QuizSummaryScreen.show(
                null,
                null,
                e_2.a_5,
                s_2.q(
                    arrayOf(
                        QuizSummaryModel(
                            s_2.q(
                                arrayOf(
                                    QuizSummaryModelValue("Section name", "DLR"),
                                    QuizSummaryModelValue("No. of Questions", "12"),
                                    QuizSummaryModelValue("Answered", "4"),
                                    QuizSummaryModelValue("Not answered", "1"),
                                    QuizSummaryModelValue("Marked for review", "0"),
                                    QuizSummaryModelValue(
                                        "Answered & Marked for review (will be evaluated)",
                                        "2"
                                    ),
                                    QuizSummaryModelValue("Not visited", "8")
                                )
                            ),
                            "DLR",
                            true,
                            true
                        ),
                        QuizSummaryModel(
                            s_2.q(
                                arrayOf(
                                    QuizSummaryModelValue("Section name", "DLR"),
                                    QuizSummaryModelValue("No. of Questions", "12"),
                                    QuizSummaryModelValue("Answered", "4"),
                                    QuizSummaryModelValue("Not answered", "1"),
                                    QuizSummaryModelValue("Marked for review", "0"),
                                    QuizSummaryModelValue(
                                        "Answered & Marked for review (will be evaluated)",
                                        "2"
                                    ),
                                    QuizSummaryModelValue("Not visited", "8")
                                )
                            ),
                            "DLR",
                            true
                        ),
                        QuizSummaryModel(
                            s_2.q(
                                arrayOf(
                                    QuizSummaryModelValue("Section name", "DLR"),
                                    QuizSummaryModelValue("No. of Questions", "12"),
                                    QuizSummaryModelValue("Answered", "4"),
                                    QuizSummaryModelValue("Not answered", "1"),
                                    QuizSummaryModelValue("Marked for review", "0"),
                                    QuizSummaryModelValue(
                                        "Answered & Marked for review (will be evaluated)",
                                        "2"
                                    ),
                                    QuizSummaryModelValue("Not visited", "8")
                                )
                            ),
                            "DLR",
                            true
                        ),
                        QuizSummaryModel(
                            s_2.n(),
                            "HELLO",
                            false
                        )
                    )
                ),
                {},
                {},
                composer,
                0x37180,
                0x3
            )
            // Closes the bracket opened by o_2.U under the same o_2.I() check, after show returns.
            if (o_2.I()) {
                o_2.T()
            }
        } else composer.k()
    } as (l_2, Int) -> Unit
}
