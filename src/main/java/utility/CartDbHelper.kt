/*
 * Keeps the cart in SQLite through one shared helper per application context. Items are keyed by
 * item_id and read back in rowid order, and the currency symbol comes from the earliest row.
 */
package utility

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The cart kept on the device (database "cart.db", table "cart"): one row per item with its name,
 * cover, subtotal and the currency symbol of its price.
 */
class CartDbHelper private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, "cart.db", null, 1) {

    /**
     * Holds an item without its currency symbol, which getCurrencySymbol reads separately.
     */
    data class CartItem(
        val itemId: String,
        val itemName: String,
        val imageSrc: String,
        val subTotal: String,
    )

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE cart (item_id TEXT PRIMARY KEY, item_name TEXT, image_src TEXT, " +
                "sub_total TEXT, currency_symbol TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Upgrading discards every cart row; the table is then created empty again.
        db.execSQL("DROP TABLE IF EXISTS cart")
        onCreate(db)
    }

    /** Puts an item in the cart (once: adding it again replaces it). */
    fun addItem(itemId: String, itemName: String, imageSrc: String, subTotal: String, currencySymbol: String) {
        val values = ContentValues()
        values.put("item_id", itemId)
        values.put("item_name", itemName)
        values.put("image_src", imageSrc)
        values.put("sub_total", subTotal)
        values.put("currency_symbol", currencySymbol)
        // REPLACE deletes the old row for the same item_id and inserts a new one with a new rowid,
        // so a re-added item moves to the end of getCartItems.
        writableDatabase.insertWithOnConflict("cart", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Empties the cart (after its order is paid). */
    fun clear() {
        writableDatabase.delete("cart", null, null)
    }

    /** The items in the order they were added. */
    fun getCartItems(): List<CartItem> {
        val items = ArrayList<CartItem>()
        // Sorting by rowid gives insertion order; use closes the cursor even if reading throws.
        readableDatabase.query("cart", null, null, null, null, null, "rowid").use { cursor ->
            while (cursor.moveToNext()) {
                items.add(
                    CartItem(
                        cursor.getString(cursor.getColumnIndexOrThrow("item_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("item_name")) ?: "",
                        cursor.getString(cursor.getColumnIndexOrThrow("image_src")) ?: "",
                        cursor.getString(cursor.getColumnIndexOrThrow("sub_total")) ?: "0",
                    )
                )
            }
        }
        return items
    }

    /** The currency symbol of the first item; empty when the cart is empty or has none. */
    fun getCurrencySymbol(): String {
        // The limit of 1 with rowid order reads only the earliest row; use closes the cursor on
        // the early return too.
        readableDatabase.query("cart", arrayOf("currency_symbol"), null, null, null, null, "rowid", "1").use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) ?: "" else ""
        }
    }

    companion object {
        private var instance: CartDbHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CartDbHelper {
            // A new application (as in each test) gets its own helper.
            val current = instance
            // Compared by identity: a different application context replaces the cached helper.
            if (current != null && current.appContext === context.applicationContext) return current
            return CartDbHelper(context.applicationContext).also { instance = it }
        }
    }
}
