package app.assessment

import java.util.Locale

/** The amount as the checkout shows it: 250.0 gives "250", 99.5 gives "99.50". */
fun Double.toAmountString(): String =
    if (this == Math.floor(this) && !isInfinite()) String.format(Locale.US, "%.0f", this)
    else String.format(Locale.US, "%.2f", this)
