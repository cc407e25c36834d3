/*
 * Base view model whose state is writable only inside subclasses and is exposed to everyone else
 * read-only.
 */
package com.galridex.reader.mvi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A view model that takes events of type [E] and answers with view states of type [S]. */
abstract class BaseMviViewModel<S, E> : ViewModel() {

    protected val state = MutableLiveData<S>()

    /**
     * The same object as state, typed as LiveData, so observers can read the state but cannot post
     * to it.
     */
    val viewState: LiveData<S> = state

    abstract fun onEvent(event: E)
}
