/*
 * Flattens the Compose semantics tree into a list and finds nodes by the text they expose. tap
 * then invokes the matching node's click action directly, with no touch events.
 */
package com.galridex.reader.onboarding.activities

import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** Reads and taps a Compose screen through its semantics tree, as a UI test or screen reader does. */
object ComposeTaps {

    /**
     * Walks depth-first, parent before children, root included; the inner walk appends into the
     * one out list.
     */
    fun nodes(root: RootForTest): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach { walk(it) }
        }
        walk(root.semanticsOwner.rootSemanticsNode)
        return out
    }

    fun textOf(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    @JvmStatic
    fun texts(root: RootForTest): List<String> = nodes(root).flatMap { textOf(it) }

    /** Taps the clickable node that shows [text] (itself or a child). */
    @JvmStatic
    fun tap(root: RootForTest, text: String) {
        // first throws NoSuchElementException when no clickable node shows the text. Matching is
        // whole-string equality with one of a node's texts, and only direct children are checked.
        val node = nodes(root).first { node ->
            SemanticsActions.OnClick in node.config && (listOf(node) + node.children).any { text in textOf(it) }
        }
        // The !! throws if the click action has no lambda.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }
}
