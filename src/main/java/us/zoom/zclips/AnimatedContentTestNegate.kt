/*
 * Negates the full height, so outgoing content leaves one height upward.
 */
package us.zoom.zclips

internal object AnimatedContentTestNegate : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return -value
    }
}
