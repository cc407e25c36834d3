/*
 * Gives the home tab's fragments one shared way to open the home screen's drawer.
 */
package com.galridex.reader.home.fragments

import androidx.core.view.GravityCompat
import app.fragments.BaseAppFragment
import com.galridex.reader.home.activities.HomeActivity

/**
 * Base of the fragments of the home tab (the store, new or old): they open the home screen's
 * drawer from their toolbar.
 */
abstract class BaseHomeFragment : BaseAppFragment() {

    /**
     * Does nothing when the fragment is not in a HomeActivity or its binding is null, because each
     * cast and call tolerates null.
     */
    protected fun openDrawer() {
        (activity as? HomeActivity)?.binding?.drawerLayout?.openDrawer(GravityCompat.START)
    }
}
