/*
 * Maps the full height to itself, so content enters one height below.
 */
package us.zoom.zclips

internal object AnimatedContentTestIdentity : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return value
    }
}
