/*
 * Holds three lambdas, each taking an l_2 and an Int, built once by b1.c_2.c with a fixed key when
 * the object is first used. Two pass a value and a page text to u_2.b, and one calls
 * LazyPagerWithLimitedItemsAndIndicator with sample arguments. Every body has the same shape: a
 * guard on the Int and composer.c(), then the content call bracketed by o_2.U and o_2.T, each
 * under its own o_2.I() check.
 */
package quizsummary

import f0.d0_2
import m0.u_2
import t0.l_2
import t0.o_2
import zr.s_2

object LazyPagerSingletons {
    /**
     * The key -2114912131 is passed both to b1.c_2.c and to o_2.U; each lambda here uses its own
     * number in both places, so change them together.
     */
    val previousPageIcon: (l_2, Int) -> Unit = b1.c_2.c(-2114912131, false) { composer: l_2, changed: Int ->
        if ((changed and 0xb) != 0x2 || !composer.c()) {
            if (o_2.I()) {
                o_2.U(
                    -2114912131,
                    changed,
                    -1,
                    "com.galridex.reader.customviews.compseviews.ComposableSingletons\$LazyPagerWithLimitedItemsAndIndicatorKt.lambda-1.<anonymous> (LazyPagerWithLimitedItemsAndIndicator.kt:144)"
                )
            }
            u_2.b(
                o0.a_2.a(n0.a_2.a),
                "Previous page",
                null,
                0L,
                composer,
                0x30,
                0xc
            )
            if (o_2.I()) {
                o_2.T()
            }
        } else composer.k()
    } as (l_2, Int) -> Unit
    /**
     * Same shape as previousPageIcon; only the key, the o0.b_2 argument and the text differ.
     */
    val nextPageIcon: (l_2, Int) -> Unit = b1.c_2.c(-1222771020, false) { composer: l_2, changed: Int ->
        if ((changed and 0xb) != 0x2 || !composer.c()) {
            if (o_2.I()) {
                o_2.U(
                    -1222771020,
                    changed,
                    -1,
                    "com.galridex.reader.customviews.compseviews.ComposableSingletons\$LazyPagerWithLimitedItemsAndIndicatorKt.lambda-2.<anonymous> (LazyPagerWithLimitedItemsAndIndicator.kt:191)"
                )
            }
            u_2.b(
                o0.b_2.a(n0.a_2.a),
                "Next page",
                null,
                0L,
                composer,
                0x30,
                0xc
            )
            if (o_2.I()) {
                o_2.T()
            }
        } else composer.k()
    } as (l_2, Int) -> Unit
    val pagerPreview: (l_2, Int) -> Unit = b1.c_2.c(-1394166098, false) { composer: l_2, changed: Int ->
        if ((changed and 0xb) != 0x2 || !composer.c()) {
            if (o_2.I()) {
                o_2.U(
                    -1394166098,
                    changed,
                    -1,
                    "com.galridex.reader.customviews.compseviews.ComposableSingletons\$LazyPagerWithLimitedItemsAndIndicatorKt.lambda-3.<anonymous> (LazyPagerWithLimitedItemsAndIndicator.kt:208)"
                )
            }
            // Passes a no-op page callback and the result of d0_2.j, whose lambda argument always
            // returns 1.
            LazyPagerWithLimitedItemsAndIndicator(
                null,
                s_2.n(),
                0x1,
                d0_2.j(
                    0,
                    0.1f,
                    { 0x1 },
                    composer,
                    0x1b6,
                    0x0
                ),
                { _: Int -> },
                composer,
                0x61b0,
                0x1
            )
            if (o_2.I()) {
                o_2.T()
            }
        } else composer.k()
    } as (l_2, Int) -> Unit
}
