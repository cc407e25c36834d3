/*
 * Blank lines are dropped and the rest are joined by single spaces: lines "  <p>", "   Hi", "" and
 * " </p>" give "<p> Hi </p>".
 */
package app.util

/**
 * Tidies HTML built from indented multi-line templates: each line is trimmed and the lines are
 * joined, so the template's line breaks and indentation do not reach the page.
 */
object TextFormatter {

    @JvmStatic
    fun format(html: String): String =
        html.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
}
