/*
 * Proto3 enum for tracking modes that maps the wire values 0 to 2 onto constants. ADAPTER decodes
 * through fromValue, so an unknown number yields null, and BROWSER is the proto3 default.
 */
package tracking

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class TrackingMode(override val value: Int) : WireEnum {
  BROWSER(0),
  TRACK(1),
  COMPOSITE(2);

  companion object {
    public val ADAPTER: ProtoAdapter<TrackingMode> = object :
        EnumAdapter<TrackingMode>(TrackingMode::class, Syntax.PROTO_3, BROWSER) {
      override fun fromValue(value: Int): TrackingMode? = TrackingMode.fromValue(value)
    }

    public fun fromValue(value: Int): TrackingMode? = when (value) {
      0 -> BROWSER
      1 -> TRACK
      2 -> COMPOSITE
      else -> null
    }
  }
}
