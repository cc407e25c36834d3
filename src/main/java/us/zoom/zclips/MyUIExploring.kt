/*
 * Three composables written against the Composer API, all following one sequence: open a restart
 * group, skip when unchanged, remember a MutableState<Int> and click lambdas in replaceable
 * groups, emit UI through invokeComposable, then close the group and register a scope that reruns
 * the function. The private get and set helpers read and write that state; reads during
 * composition subscribe the enclosing scope, so a write from a click handler schedules
 * recomposition. The state drives, in turn, an animated background colour, a sliding count, and a
 * selected tab with caption. Slot-table groups are positional, so start and end calls must stay
 * paired and ordered alike every pass.
 */
package us.zoom.zclips

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Animatable
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.with
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

/**
 * Runs [content] on the explicit composer, as compiled code calls a composable lambda: with the
 * composer and a changed mask of 0.
 */
@Suppress("UNCHECKED_CAST")
private fun Composer.invokeComposable(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(this, 0)
}

/**
 * The composable lambda as the composable function type a composable takes. A plain `as` on a
 * function type would check the arity and fail, as a composable lambda takes every arity.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> ComposableLambda.asComposable(): T = this as T

/**
 * Reading value during composition records the read, so a later write recomposes the scope that
 * made it; the LaunchedEffect key and the Box text both read through here.
 */
private fun getAnimatableCount(state: MutableState<Int>): Int {
    return state.value
}

/**
 * Called only from the click lambda, outside composition; the write invalidates every scope that
 * read the count.
 */
private fun setAnimatableCount(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Full-screen box whose colour animates toward green on even counts and red on odd ones; tapping
 * the centred text adds one to the count.
 */
fun AnimatableTest(composer: Composer, changed: Int) {
    // Every path below reaches endRestartGroup, which this call must be paired with, whether the
    // body runs or is skipped.
    val composer2 = composer.startRestartGroup(-1245195126)
    // The body is skipped only when changed is 0 and skipping is also true. Restarts pass changed
    // or 1, which is never 0, so a restarted call always runs the body.
    if ((changed == 0) && composer2.skipping) {
        composer2.skipToGroupEnd()
    } else {
        if (isTraceInProgress()) {
            traceEventStart(-1245195126, changed, -1, "us.zoom.zclips.AnimatableTest (MyUIExploring.kt:35)")
        }
        // Remembered values live in the composer's slot table and are created on first composition only
        composer2.startReplaceableGroup(-492369756)
        var countState = composer2.rememberedValue()
        if (countState === Composer.Empty) {
            countState = mutableStateOf(0)
            composer2.updateRememberedValue(countState)
        }
        composer2.endReplaceableGroup()
        val count = countState as MutableState<Int>

        // Same key as the group above; groups are told apart by position, so these three remember
        // blocks must keep their order.
        composer2.startReplaceableGroup(-492369756)
        var colorState = composer2.rememberedValue()
        if (colorState === Composer.Empty) {
            // Starts gray: the effect runs on first composition with count 0, so the colour
            // animates from gray to green over the tween.
            colorState = Animatable(Color.Gray)
            composer2.updateRememberedValue(colorState)
        }
        composer2.endReplaceableGroup()
        val color = colorState as Animatable<Color, AnimationVector4D>

        composer2.startReplaceableGroup(-492369756)
        var tweenState = composer2.rememberedValue()
        if (tweenState === Composer.Empty) {
            // 2000 ms with LinearOutSlowInEasing, remembered so each animateTo call receives the
            // same spec instance.
            tweenState = tween<Color>(2000, easing = LinearOutSlowInEasing)
            composer2.updateRememberedValue(tweenState)
        }
        composer2.endReplaceableGroup()
        val tweenSpec = tweenState as TweenSpec<Color>

        // Animates the background colour each time the count changes
        composer2.invokeComposable {
            // When the key changes, the running coroutine is cancelled and a new one launched, so
            // a click mid-animation restarts animateTo from the current colour.
            LaunchedEffect(getAnimatableCount(count)) {
                // Even counts pick Green and odd counts pick Red: 0 gives Green, 1 gives Red, 2
                // gives Green. Kotlin's % keeps the sign, so a negative count after Int overflow
                // gives -1 and also picks Red.
                val next = if (getAnimatableCount(count) % 2 == 0) Color.Green else Color.Red
                // Suspends until the animation ends, updating color.value every frame; since that
                // value is read below in composition, each frame recomposes this function.
                color.animateTo(next, tweenSpec)
            }
        }

        val modifier = Modifier
        val boxModifier = modifier.fillMaxSize().background(color.value)

        // The stored lambda is replaced only when changed(count) is true or the slot holds the empty
        // marker. Otherwise the same lambda instance reaches the click modifier again.
        composer2.startReplaceableGroup(1157296644)
        // count is the same remembered instance on every pass, so changed normally returns false
        // after the first and the lambda from the first pass is reused.
        val changedCount = composer2.changed(count)
        var countClickAction = composer2.rememberedValue()
        if (changedCount || (countClickAction === Composer.Empty)) {
            // Reads the count at click time, so a tap at 3 stores 4.
            countClickAction = {
                setAnimatableCount(
                    count,
                    getAnimatableCount(count) + 1,
                )
            }
            composer2.updateRememberedValue(countClickAction)
        }
        composer2.endReplaceableGroup()

        val alignment = Alignment
        composer2.invokeComposable {
            Box(boxModifier) {
                val text = "count = ${getAnimatableCount(count)}"
                // align comes from the Box content scope and centres only the text.
                val textModifier = modifier.align(alignment.Center)
                // The remembered slot is typed Any?, so the lambda is cast back before use.
                Text(text, textModifier.clickable(onClick = countClickAction as () -> Unit))
            }
        }
        // traceEventEnd() closes the trace that traceEventStart() opened above, and both are gated
        // on isTraceInProgress().
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
    // Lets the runtime recompose this function on its own when its state changes
    val endRestartGroup = composer2.endRestartGroup()
    // A null result means the runtime does not need to restart this group, and no scope is
    // registered.
    if (endRestartGroup != null) {
        endRestartGroup.updateScope { nextComposer: Composer, _: Int ->
            AnimatableTest(
                nextComposer, changed or 1
            )
        }
    }
}

private fun getAnimatedContentCount(state: MutableState<Int>): Int {
    return state.value
}

private fun setAnimatedContentCount(state: MutableState<Int>, value: Int) {
    state.value = value
}

@OptIn(ExperimentalAnimationApi::class)
fun AnimatedContentTest(composer: Composer, changed: Int) {
    val composer2 = composer.startRestartGroup(-809355090)
    if ((changed == 0) && composer2.skipping) {
        composer2.skipToGroupEnd()
    } else {
        if (isTraceInProgress()) {
            traceEventStart(-809355090, changed, -1, "us.zoom.zclips.AnimatedContentTest (MyUIExploring.kt:68)")
        }
        // Remembered counter, starting at 0 on first composition.
        composer2.startReplaceableGroup(-492369756)
        var countState = composer2.rememberedValue()
        if (countState === Composer.Empty) {
            countState = mutableStateOf(0)
            composer2.updateRememberedValue(countState)
        }
        composer2.endReplaceableGroup()
        val count = countState as MutableState<Int>

        composer2.startReplaceableGroup(1157296644)
        val changedCount = composer2.changed(count)
        var countClickAction = composer2.rememberedValue()
        if (changedCount || (countClickAction === Composer.Empty)) {
            countClickAction = {
                setAnimatedContentCount(
                    count,
                    getAnimatedContentCount(count) + 1,
                )
            }
            composer2.updateRememberedValue(countClickAction)
        }
        composer2.endReplaceableGroup()

        // A second group with the same key and its own slot; this changed(count) compares against
        // that slot, not the one above, and also returns false once count is stored.
        composer2.startReplaceableGroup(1157296644)
        val changedDecrement = composer2.changed(count)
        var decrementClickAction = composer2.rememberedValue()
        if (changedDecrement || (decrementClickAction === Composer.Empty)) {
            // No lower bound: Remove at 0 stores -1, and further taps keep going negative.
            decrementClickAction = {
                setAnimatedContentCount(
                    count,
                    getAnimatedContentCount(count) - 1,
                )
            }
            composer2.updateRememberedValue(decrementClickAction)
        }
        composer2.endReplaceableGroup()

        val modifier = Modifier
        composer2.invokeComposable {
            // Row is inline, so the reads of count inside it subscribe this restart scope.
            Row(modifier, Arrangement.Start, Alignment.Top) {
                Button(countClickAction as () -> Unit) {
                    Text("Add")
                }

                Button(decrementClickAction as () -> Unit) {
                    Text("Remove")
                }
                // Target is the current count; while a change animates, old and new values are
                // composed together, and the same transform is used for increments and decrements,
                // new content starting one full height below and old moving one height up.
                AnimatedContent(
                    getAnimatedContentCount(count),
                    transitionSpec = {
                        slideInVertically(initialOffsetY = AnimatedContentTestIdentity) with
                            slideOutVertically(targetOffsetY = AnimatedContentTestNegate)
                    },
                ) { targetCount ->
                    Text("Count: $targetCount")
                }
            }
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
    val endRestartGroup = composer2.endRestartGroup()
    if (endRestartGroup != null) {
        endRestartGroup.updateScope { nextComposer: Composer, _: Int ->
            AnimatedContentTest(
                nextComposer, changed or 1
            )
        }
    }
}

private fun getTabCount(state: MutableState<Int>): Int {
    return state.value
}

private fun setTabCount(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Three tabs share one selected index; clicking a tab stores its index, which moves the indicator
 * and updates the caption below the row.
 */
fun TabTest(composer: Composer, changed: Int) {
    val composer2 = composer.startRestartGroup(445653263)
    if ((changed == 0) && composer2.skipping) {
        composer2.skipToGroupEnd()
    } else {
        if (isTraceInProgress()) {
            traceEventStart(445653263, changed, -1, "us.zoom.zclips.TabTest (MyUIExploring.kt:110)")
        }
        composer2.startReplaceableGroup(-492369756)
        var tabState = composer2.rememberedValue()
        if (tabState === Composer.Empty) {
            // Selected index, starting at the first tab.
            tabState = mutableStateOf(0)
            composer2.updateRememberedValue(tabState)
        }
        composer2.endReplaceableGroup()
        val tabCount = tabState as MutableState<Int>

        // Rebuilt on each pass; the long third title exercises the two-line ellipsis limit below.
        val tabTitles = listOf("Tab 1", "Tab 2", "Tab 3 with lots of text bulabulabulabulabula")

        // Indicator: a padded, rounded border drawn under the selected tab
        val indicator =
            composableLambda(composer2, -622549567, true, { tabPositions: List<TabPosition>, tabComposer: Composer, tabChanged: Int ->
                if (isTraceInProgress()) {
                    traceEventStart(-622549567, tabChanged, -1, "us.zoom.zclips.TabTest.<anonymous>.<anonymous> (MyUIExploring.kt:115)")
                }
                // Indexes the positions list with the selected index; setTabCount only ever stores
                // 0, 1 or 2, matching the three titles, so the lookup stays in range.
                val indicatorModifier = Modifier.tabIndicatorOffset(tabPositions[getTabCount(tabCount)])
                // One value serves as both inset and corner radius: the 2 dp red border sits 5 dp
                // inside the tab's bounds with 5 dp corners.
                val cornerRadius = 5f
                tabComposer.invokeComposable {
                    Box(
                        indicatorModifier.padding(Dp(cornerRadius)).fillMaxSize().border(
                            BorderStroke(Dp(2f), Color.Red),
                            RoundedCornerShape(Dp(cornerRadius)),
                        )
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            })
        // Body is skipped only when the mask and 0xb is exactly 2 and the composer is skipping; a
        // forced call sets bit 0 and makes the result odd, e.g. 3 and 0xb gives 3, so it always
        // runs.
        val tabs =
            composableLambda(composer2, 1941812161, true, { tabComposer: Composer, tabChanged: Int ->
                if ((tabChanged and 0xb) == 2 && tabComposer.skipping) {
                    tabComposer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(1941812161, tabChanged, -1, "us.zoom.zclips.TabTest.<anonymous>.<anonymous> (MyUIExploring.kt:122)")
                    }
                    // Builds one Tab per title with indices 0 to 2, each step repeating the same
                    // groups in the same order.
                    tabTitles.forEachIndexed { index, title ->
                        val selected = getTabCount(tabCount) == index
                        val unselectedContentColor = Color.Gray
                        val selectedContentColor = Color.DarkGray

                        // The key repeats each iteration; position in the loop keeps the three
                        // onClick slots apart, so each tab gets its own.
                        tabComposer.startReplaceableGroup(511388516)
                        val changedState = tabComposer.changed(tabCount)
                        // The infix or does not short-circuit, so both changed() calls run on every
                        // pass whatever the first returns.
                        val changedTab = tabComposer.changed(index) or changedState
                        var onClick = tabComposer.rememberedValue()
                        // The index at each position never changes and tabCount is the same
                        // remembered instance, so each tab's lambda is normally created once.
                        if (changedTab || (onClick === Composer.Empty)) {
                            // Captures this tab's index: tapping the third tab stores 2, and the
                            // caption then reads "Text tab 3 selected".
                            onClick = {
                                setTabCount(tabCount, index)
                            }
                            tabComposer.updateRememberedValue(onClick)
                        }
                        tabComposer.endReplaceableGroup()

                        // Text slot for this tab, invoked by Tab with its own composer and mask,
                        // using the same skip test as the tabs lambda.
                        val text =
                            composableLambda(tabComposer, -1133254155, true, { contentComposer: Composer, contentChanged: Int ->
                                if ((contentChanged and 0xb) == 2 && contentComposer.skipping) {
                                    contentComposer.skipToGroupEnd()
                                } else {
                                    if (isTraceInProgress()) {
                                        traceEventStart(-1133254155, contentChanged, -1, "us.zoom.zclips.TabTest.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MyUIExploring.kt:129)")
                                    }
                                    // At most two lines, cut with an ellipsis when the title does
                                    // not fit.
                                    val overflow = TextOverflow.Ellipsis
                                    contentComposer.invokeComposable {
                                        Text(title, overflow = overflow, maxLines = 2)
                                    }
                                    if (isTraceInProgress()) {
                                        traceEventEnd()
                                    }
                                }
                            })
                        tabComposer.invokeComposable {
                            // The text lambda is passed through asComposable so its type fits the
                            // Tab parameter; the tab is enabled and no icon is passed.
                            Tab(
                                selected,
                                onClick as () -> Unit,
                                Modifier,
                                true,
                                text.asComposable(),
                                null,
                                unselectedContentColor,
                                selectedContentColor,
                            )
                        }
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            })

        val modifier = Modifier
        val verticalArrangement = Arrangement.Top
        val alignment = Alignment
        composer2.invokeComposable {
            Column(modifier, verticalArrangement, alignment.Start) {
                // The selected index read here subscribes this scope, so a tab click recomposes
                // the row and the caption.
                TabRow(getTabCount(tabCount), indicator = indicator.asComposable(), tabs = tabs.asComposable())

                // align comes from the Column scope, centring only the caption.
                val textModifier = modifier.align(alignment.CenterHorizontally)
                // Adds one so the zero-based index reads as a tab number: index 0 shows "Text tab
                // 1 selected".
                Text(
                    "Text tab ${getTabCount(tabCount) + 1} selected",
                    textModifier,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
    val endRestartGroup = composer2.endRestartGroup()
    // Same restart registration as the other two composables; a null result registers nothing.
    if (endRestartGroup != null) {
        endRestartGroup.updateScope { nextComposer: Composer, _: Int ->
            TabTest(
                nextComposer, changed or 1
            )
        }
    }
}
