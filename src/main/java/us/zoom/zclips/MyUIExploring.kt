package us.zoom.zclips

import a2.g_2

import androidx.compose.foundation.c_2
import androidx.compose.foundation.layout.n_2
import androidx.compose.ui.e_2
import androidx.compose.ui.platform.v0_2

import l1.e0_2

import r0.c1_2
import r0.d1_2
import r0.e1_2
import r0.f0_2
import r0.f1_2
import r0.h1_2
import r0.k_2

import t0.f3_2
import t0.k1_2
import t0.l_2
import t0.o_2
import t0.u3_2

import us.zoom.proguard.LayoutContentStarter
import us.zoom.proguard.LayoutGroupCloser
import us.zoom.proguard.LayoutNodeUpdater

import w.q_2

import x.a_2
import x.d0_2
import x.i_2
import x.j_2

import y1.w_2

/**
 * Reads the current value of the holder passed in. Count displays and the effect key go through
 * this, so they always see the latest stored value.
 */
private fun getAnimatableCount(state: k1_2<Int>): Int {
    return state.value
}

/**
 * This is only called from the click lambda, never while the body is being built.
 */
private fun setAnimatableCount(state: k1_2<Int>, value: Int) {
    state.value = value
}

fun AnimatableTest(composer: l_2, changed: Int) {
    val composer2 = composer.w(-1245195126)
    // The body is skipped only when changed is 0 and c() also returns true. Restarts pass changed
    // or 1, which is never 0, so a restarted call always runs the body.
    if ((changed == 0) && composer2.c()) {
        composer2.k()
    } else {
        if (o_2.I()) {
            o_2.U(-1245195126, changed, -1, "us.zoom.zclips.AnimatableTest (MyUIExploring.kt:35)")
        }
        // Remembered values live in the composer's slot table and are created on first composition only
        composer2.G(-492369756)
        var countState = composer2.H()
        // The slot value is compared by identity with the empty marker. The state starting at 0 is
        // therefore created on the first pass and reused afterwards.
        if (countState === l_2.a.a()) {
            countState = f3_2.i(0, null, 2, null)
            composer2.B(countState)
        }
        composer2.S()
        val count = countState as k1_2<Int>

        composer2.G(-492369756)
        var colorState = composer2.H()
        if (colorState === l_2.a.a()) {
            colorState = q_2.a(e0_2.b.c())
            composer2.B(colorState)
        }
        composer2.S()
        val color = colorState as a_2<e0_2, x.p_2>

        composer2.G(-492369756)
        var tweenState = composer2.H()
        if (tweenState === l_2.a.a()) {
            tweenState = j_2.i(2000, 0, d0_2.d(), 2, null)
            composer2.B(tweenState)
        }
        composer2.S()
        val tweenSpec = tweenState as i_2<e0_2>

        // Animates the background colour each time the count changes
        t0.l0_2.c(
            getAnimatableCount(count),
            {
                // Even counts pick d() and odd counts pick f(): 0 gives d(), 1 gives f(), 2 gives
                // d(). Kotlin's % keeps the sign, so a negative count after Int overflow gives -1
                // and also picks f().
                val next = if (getAnimatableCount(count) % 2 == 0) e0_2.b.d() else e0_2.b.f()
                val value = e0_2.j(next)
                color.f(value, tweenSpec)
            },
            composer2,
            64,
        )

        val modifier = e_2.a_5
        val boxModifier = c_2.d(
            androidx.compose.foundation.layout.q_2.e(modifier, 0.0f, 1, null),
            color.m().B(),
            null,
            2,
            null,
        )

        composer2.G(733328855)
        val alignment = f1.b_2.a
        val boxMeasurePolicy = androidx.compose.foundation.layout.d_2.g(alignment.l(), false, composer2, 0)
        composer2.G(-1323940314)
        val compositionLocalDensity = composer2.T(v0_2.c())
        val compositionLocalLayoutDirection = composer2.T(v0_2.f())
        val compositionLocalViewConfiguration = composer2.T(v0_2.h())
        val applierCompanion = g_2.m2
        val constructor = applierCompanion.a()
        val materializerOf = w_2.b(boxModifier)
        // This applier check runs before any node is inserted or reused below.
        if (composer2.x() !is t0.e_2) {
            t0.i_2.b()
        }
        composer2.i()
        // Exactly one of l(constructor) and e() runs on each pass, and both follow i().
        if (composer2.v()) {
            composer2.l(constructor)
        } else {
            composer2.e()
        }
        composer2.N()
        val composer3 = u3_2.a(composer2)
        // Measure policy, density and layout direction are set in this order, all before the
        // content starts. The view configuration goes through LayoutNodeUpdater instead.
        u3_2.c(composer3, boxMeasurePolicy, applierCompanion.e())
        u3_2.c(composer3, compositionLocalDensity, applierCompanion.c())
        u3_2.c(composer3, compositionLocalLayoutDirection, applierCompanion.d())
        LayoutContentStarter.start(
            0,
            materializerOf,
            LayoutNodeUpdater.update(applierCompanion, composer3, compositionLocalViewConfiguration, composer2, composer2),
            composer2,
            2058660585,
            -2137368960,
        )
        val boxScopeInstance = androidx.compose.foundation.layout.f_2.a

        val text = "count = ${getAnimatableCount(count)}"
        val textModifier = boxScopeInstance.b(modifier, alignment.d())

        // The stored lambda is replaced only when p(count) is true or the slot holds the empty
        // marker. Otherwise the same lambda instance reaches the click modifier again.
        composer2.G(1157296644)
        val changedCount = composer2.p(count)
        var countClickAction = composer2.H()
        if (changedCount || (countClickAction === l_2.a.a())) {
            countClickAction = {
                setAnimatableCount(
                    count,
                    getAnimatableCount(count) + 1,
                )
            }
            composer2.B(countClickAction)
        }
        composer2.S()

        h1_2.c(
            text,
            androidx.compose.foundation.e_2.e(textModifier, false, null, null, countClickAction as () -> Unit, 7, null),
            0L,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            null,
            null,
            composer2,
            0,
            0,
            65532,
        )
        // o_2.T() closes the trace that o_2.U() opened above, and both are gated on o_2.I().
        if (LayoutGroupCloser.close(composer2)) {
            o_2.T()
        }
    }
    // Lets the runtime recompose this function on its own when its state changes
    val endRestartGroup = composer2.y()
    if (endRestartGroup != null) {
        // The restart lambda re-enters with changed or 1, for example 0 becomes 1, so the skip
        // test is false on every restart.
        endRestartGroup.a { nextComposer: l_2, _: Int ->
            AnimatableTest(
                nextComposer, changed or 1
            )
        }
    }
}

private fun getAnimatedContentCount(state: k1_2<Int>): Int {
    return state.value
}

private fun setAnimatedContentCount(state: k1_2<Int>, value: Int) {
    state.value = value
}

fun AnimatedContentTest(composer: l_2, changed: Int) {
    val composer2 = composer.w(-809355090)
    if ((changed == 0) && composer2.c()) {
        composer2.k()
    } else {
        if (o_2.I()) {
            o_2.U(-809355090, changed, -1, "us.zoom.zclips.AnimatedContentTest (MyUIExploring.kt:68)")
        }
        composer2.G(693286680)
        val modifier = e_2.a_5
        val boxMeasurePolicy = c0.e0_2.a(c0.b_2.a.e(), f1.b_2.a.j(), composer2, 0)
        composer2.G(-1323940314)
        val compositionLocalDensity = composer2.T(v0_2.c())
        val compositionLocalLayoutDirection = composer2.T(v0_2.f())
        val compositionLocalViewConfiguration = composer2.T(v0_2.h())
        val applierCompanion = g_2.m2
        val constructor = applierCompanion.a()
        val materializerOf = w_2.b(modifier)
        if (composer2.x() !is t0.e_2) {
            t0.i_2.b()
        }
        composer2.i()
        if (composer2.v()) {
            composer2.l(constructor)
        } else {
            composer2.e()
        }
        composer2.N()
        val composer3 = u3_2.a(composer2)
        u3_2.c(composer3, boxMeasurePolicy, applierCompanion.e())
        u3_2.c(composer3, compositionLocalDensity, applierCompanion.c())
        u3_2.c(composer3, compositionLocalLayoutDirection, applierCompanion.d())
        LayoutContentStarter.start(
            0,
            materializerOf,
            LayoutNodeUpdater.update(applierCompanion, composer3, compositionLocalViewConfiguration, composer2, composer2),
            composer2,
            2058660585,
            -678309503,
        )
        val columnScopeInstance = c0.g0_2.a
        composer2.G(-492369756)
        var countState = composer2.H()
        if (countState === l_2.a.a()) {
            countState = f3_2.i(0, null, 2, null)
            composer2.B(countState)
        }
        composer2.S()
        // The count starts at 0 and has no bounds. Increment and decrement can move it below zero:
        // 0, -1, -2.
        val count = countState as k1_2<Int>

        // The increment and decrement lambdas each sit in their own group with the same key. Their
        // order here must stay fixed so each finds its own stored slot.
        composer2.G(1157296644)
        val changedCount = composer2.p(count)
        var countClickAction = composer2.H()
        if (changedCount || (countClickAction === l_2.a.a())) {
            countClickAction = {
                setAnimatedContentCount(
                    count,
                    getAnimatedContentCount(count) + 1,
                )
            }
            composer2.B(countClickAction)
        }
        composer2.S()

        val singletons = `ComposableSingletons$MyUIExploringKt`.a
        k_2.a(
            countClickAction as () -> Unit,
            null,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            singletons.a(),
            composer2,
            805306368,
            510,
        )

        composer2.G(1157296644)
        val changedDecrement = composer2.p(count)
        var decrementClickAction = composer2.H()
        if (changedDecrement || (decrementClickAction === l_2.a.a())) {
            // There is no lower limit. Repeated clicks make the count negative, and the effect of
            // overflow past Int.MIN_VALUE is not handled.
            decrementClickAction = {
                setAnimatedContentCount(
                    count,
                    getAnimatedContentCount(count) - 1,
                )
            }
            composer2.B(decrementClickAction)
        }
        composer2.S()

        k_2.a(
            decrementClickAction as () -> Unit,
            null,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            singletons.b(),
            composer2,
            805306368,
            510,
        )
        // The current count is the target value here, so every click on either button gives it a
        // new target.
        w.b_2.AnimatedContent(
            getAnimatedContentCount(count),
            null,
            `MyUIExploringKt$AnimatedContentTest$1$3`.INSTANCE,
            null,
            singletons.c(),
            composer2,
            24960,
            10,
        )
        if (LayoutGroupCloser.close(composer2)) {
            o_2.T()
        }
    }
    val endRestartGroup = composer2.y()
    if (endRestartGroup != null) {
        endRestartGroup.a { nextComposer: l_2, _: Int ->
            AnimatedContentTest(
                nextComposer, changed or 1
            )
        }
    }
}

private fun getTabCount(state: k1_2<Int>): Int {
    return state.value
}

private fun setTabCount(state: k1_2<Int>, value: Int) {
    state.value = value
}

fun TabTest(composer: l_2, changed: Int) {
    val composer2 = composer.w(445653263)
    if ((changed == 0) && composer2.c()) {
        composer2.k()
    } else {
        if (o_2.I()) {
            o_2.U(445653263, changed, -1, "us.zoom.zclips.TabTest (MyUIExploring.kt:110)")
        }
        composer2.G(-492369756)
        var tabState = composer2.H()
        if (tabState === l_2.a.a()) {
            // The selected index starts at 0. Later writes come only from tab clicks, so it stays
            // within the indices of tabTitles (0 to 2).
            tabState = f3_2.i(0, null, 2, null)
            composer2.B(tabState)
        }
        composer2.S()
        val tabCount = tabState as k1_2<Int>

        // The long third title makes the tab text reach the overflow value and the 2 passed after
        // it.
        val tabTitles = listOf("Tab 1", "Tab 2", "Tab 3 with lots of text bulabulabulabulabula")

        composer2.G(-483455358)
        val modifier = e_2.a_5
        val verticalArrangement = c0.b_2.a.f()
        val alignment = f1.b_2.a
        val columnMeasurePolicy = c0.g_2.a(verticalArrangement, alignment.i(), composer2, 0)
        composer2.G(-1323940314)
        val compositionLocalDensity = composer2.T(v0_2.c())
        val compositionLocalLayoutDirection = composer2.T(v0_2.f())
        val compositionLocalViewConfiguration = composer2.T(v0_2.h())
        val applierCompanion = g_2.m2
        val constructor = applierCompanion.a()
        val materializerOf = w_2.b(modifier)
        if (composer2.x() !is t0.e_2) {
            t0.i_2.b()
        }
        composer2.i()
        if (composer2.v()) {
            composer2.l(constructor)
        } else {
            composer2.e()
        }
        composer2.N()
        val composer3 = u3_2.a(composer2)
        u3_2.c(composer3, columnMeasurePolicy, applierCompanion.e())
        u3_2.c(composer3, compositionLocalDensity, applierCompanion.c())
        u3_2.c(composer3, compositionLocalLayoutDirection, applierCompanion.d())
        LayoutContentStarter.start(
            0,
            materializerOf,
            LayoutNodeUpdater.update(applierCompanion, composer3, compositionLocalViewConfiguration, composer2, composer2),
            composer2,
            2058660585,
            -1163856341,
        )
        val columnScopeInstance = c0.i_2.a

        f1_2.c(
            getTabCount(tabCount),
            null,
            0L,
            0L,
            // Indicator: a padded, rounded border drawn under the selected tab
            b1.c_2.b(composer2, -622549567, true, { tabPositions: List<d1_2>, tabComposer: l_2, tabChanged: Int ->
                if (o_2.I()) {
                    o_2.U(-622549567, tabChanged, -1, "us.zoom.zclips.TabTest.<anonymous>.<anonymous> (MyUIExploring.kt:115)")
                }
                // The selected index is used to index tabPositions. This holds only while
                // tabPositions has at least as many entries as tabTitles, because the index can
                // reach 2.
                val indicatorModifier = e1_2.a.e(e_2.a_5, tabPositions[getTabCount(tabCount)])
                val cornerRadius = 5f
                androidx.compose.foundation.layout.d_2.a(
                    y.e_2.e(
                        androidx.compose.foundation.layout.q_2.e(
                            n_2.i(indicatorModifier, s2.h_2.m(cornerRadius)),
                            0.0f,
                            1,
                            null,
                        ),
                        y.h_2.a(s2.h_2.m(2f), e0_2.b.f()),
                        i0.g_2.c(s2.h_2.m(cornerRadius)),
                    ),
                    tabComposer,
                    0,
                )
                if (o_2.I()) {
                    o_2.T()
                }
            }) as (List<d1_2>, l_2, Int) -> Unit,
            null,
            b1.c_2.b(composer2, 1941812161, true, { tabComposer: l_2, tabChanged: Int ->
                if ((tabChanged and 0xb) == 2 && tabComposer.c()) {
                    tabComposer.k()
                } else {
                    if (o_2.I()) {
                        o_2.U(1941812161, tabChanged, -1, "us.zoom.zclips.TabTest.<anonymous>.<anonymous> (MyUIExploring.kt:122)")
                    }
                    tabTitles.forEachIndexed { index, title ->
                        val selected = getTabCount(tabCount) == index
                        val unselectedContentColor = e0_2.b.c()
                        val selectedContentColor = e0_2.b.b()

                        tabComposer.G(511388516)
                        val changedState = tabComposer.p(tabCount)
                        // The infix or does not short-circuit, so both p() calls run on every pass
                        // whatever the first returns.
                        val changedTab = tabComposer.p(index) or changedState
                        var onClick = tabComposer.H()
                        if (changedTab || (onClick === l_2.a.a())) {
                            // Each lambda captures its own index, so clicking the third tab stores
                            // 2.
                            onClick = {
                                setTabCount(tabCount, index)
                            }
                            tabComposer.B(onClick)
                        }
                        tabComposer.S()

                        c1_2.b(
                            selected,
                            onClick as () -> Unit,
                            null,
                            false,
                            b1.c_2.b(tabComposer, -1133254155, true, { contentComposer: l_2, contentChanged: Int ->
                                if ((contentChanged and 0xb) == 2 && contentComposer.c()) {
                                    contentComposer.k()
                                } else {
                                    if (o_2.I()) {
                                        o_2.U(-1133254155, contentChanged, -1, "us.zoom.zclips.TabTest.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MyUIExploring.kt:129)")
                                    }
                                    val overflow = r2.q_2.a.b()
                                    h1_2.c(title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, overflow, false, 2, null, null, contentComposer, 0, 3120, 55294)
                                    if (o_2.I()) {
                                        o_2.T()
                                    }
                                }
                            }) as (l_2, Int) -> Unit,
                            null,
                            unselectedContentColor,
                            selectedContentColor,
                            null,
                            tabComposer,
                            14180352,
                            300,
                        )
                    }
                    if (o_2.I()) {
                        o_2.T()
                    }
                }
            }) as (l_2, Int) -> Unit,
            composer2,
            1597440,
            46,
        )

        val textModifier = columnScopeInstance.c(modifier, alignment.e())
        h1_2.c(
            "Text tab ${getTabCount(tabCount) + 1} selected",
            textModifier,
            0L,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            null,
            f0_2.a.c(composer2, f0_2.b).a(),
            composer2,
            0,
            0,
            32764,
        )
        if (LayoutGroupCloser.close(composer2)) {
            o_2.T()
        }
    }
    // Like the functions above, the restart passes changed or 1, so the restarted body never takes
    // the skip branch.
    val endRestartGroup = composer2.y()
    if (endRestartGroup != null) {
        endRestartGroup.a { nextComposer: l_2, _: Int ->
            TabTest(
                nextComposer, changed or 1
            )
        }
    }
}
