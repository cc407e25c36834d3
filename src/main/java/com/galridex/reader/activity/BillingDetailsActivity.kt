/*
 * Has no layout of its own. On creation it reads the cart's items from CartDbHelper, then either
 * shows a cart-empty toast or starts OrderDetailsActivity with the item ids under ITEM_IDS and
 * FROM_CART set to true. It finishes in both cases, so it never stays in the back stack.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.assessment.AppUtils
import com.galridex.applicationlevel.ApplicationLevel
import com.witbox.courses.R
import utility.CartDbHelper

/**
 * The cart's way into checkout (opened from the cart bar, and after sign-in when the cart was
 * ready): the order screen gets the cart's items and empties the cart once they are paid.
 */
class BillingDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val items = CartDbHelper.getInstance(this).getCartItems()
        if (items.isEmpty()) {
            AppUtils.showToast(ApplicationLevel.getInstance().getLocalizedString(R.string.cart_empty, "cart_empty"))
        } else {
            startActivity(
                Intent(this, OrderDetailsActivity::class.java)
                    .putStringArrayListExtra("ITEM_IDS", ArrayList(items.map { it.itemId }))
                    .putExtra("FROM_CART", true)
            )
        }
        finish()
    }
}
