/*
 * Holds three boolean flags, each starting false and exposed as read-only LiveData. Submission and
 * completion can only be switched on by their mark methods and are never reset here, while
 * visibility can be set either way.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class FlagViewModel(application: Application) : AndroidViewModel(application) {
        private val isVisible = MutableLiveData(false)
        private val isCompleted = MutableLiveData(false)
        private val isSubmitted = MutableLiveData(false)

        fun markSubmitted() {
            isSubmitted.value = true
        }

        fun getSubmitted(): LiveData<Boolean> = isSubmitted

        fun getCompleted(): LiveData<Boolean> = isCompleted

        fun getVisible(): LiveData<Boolean> = isVisible

        fun setVisible(value: Boolean) {
            isVisible.value = value
        }

        fun markCompleted() {
            isCompleted.value = true
        }
    }
