/*
 * Carries an applied promo code and its discount between screens through a Parcel, writing and
 * reading both nullable fields in one fixed order.
 */
package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A promo code applied to an order and the discount it gave, handed to the "promo applied"
 * dialog as an argument.
 */
data class AppliedPromoCode(val code: String?, val discount: Double?) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        // writeValue keeps a null discount distinct from zero. createFromParcel must read code,
        // then discount, in this same order.
        dest.writeValue(discount)
    }

    companion object CREATOR : Parcelable.Creator<AppliedPromoCode> {
        override fun createFromParcel(source: Parcel): AppliedPromoCode =
            AppliedPromoCode(source.readString(), source.readValue(Double::class.java.classLoader) as Double?)

        override fun newArray(size: Int): Array<AppliedPromoCode?> = arrayOfNulls(size)
    }
}
