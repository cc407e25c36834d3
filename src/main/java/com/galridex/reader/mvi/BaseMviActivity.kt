/*
 * Base for screens that observe a view model's LiveData state and redraw on every change.
 * Subclasses supply the model and the rendering.
 */
package com.galridex.reader.mvi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.assessment.UserSession2
import com.galridex.applicationlevel.ApplicationLevel

/**
 * A screen driven by a [BaseMviViewModel]: it sends the model events and renders each view
 * state the model answers with.
 */
abstract class BaseMviActivity<S, E, VM : BaseMviViewModel<S, E>> : AppCompatActivity() {

    /**
     * Both getters look up the shared instance on every access instead of caching it.
     */
    protected val mApp: ApplicationLevel
        get() = ApplicationLevel.getInstance()

    protected val mSessionUtility: UserSession2
        get() = UserSession2.getInstance(this)

    abstract fun getViewModel(): VM

    abstract fun renderViewState(viewState: S)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing with the activity as owner delivers states only while it is at least started,
        // and removes the observer on destroy. getViewModel must already return a usable model at
        // this point.
        getViewModel().viewState.observe(this) { renderViewState(it) }
    }
}
