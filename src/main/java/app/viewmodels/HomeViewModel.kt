/*
 * Requests a scene URL and community token from the primary API client and publishes the outcome
 * through LiveData. fetchSceneUrl runs the call in viewModelScope, so the call is cancelled along
 * with the view model, and observers read results through the getters.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.reader.api.ApiClient
import app.reader.api.ReaderApi
import app.reader.api.NetworkResult
import com.galridex.reader.models.SceneCommunityResponse
import common.SingleLiveEvent
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts as an empty string, so observers see "" until an API error with a message arrives.
     */
    private val errorMessage = MutableLiveData("")
    private val sceneUrlEvent = SingleLiveEvent<String>()
    private val communityToken = MutableLiveData<String>()

    fun fetchSceneUrl()  {
        viewModelScope.launch {

            // A new service is created from ApiClient.primary() on every fetch.
            val apiService = ApiClient.primary().create(ReaderApi::class.java)
            val response: NetworkResult<SceneCommunityResponse, app.reader.api.ApiError> = apiService.createScenesUrl()

            // Results other than Success and ApiError fall into an empty branch, so nothing is
            // published for them.
            when(response) {
                is NetworkResult.Success -> {
                    // Null fields in a successful body are skipped, leaving each holder at its
                    // previous value.
                    response.body!!.scenesUrl?.let {
                        sceneUrlEvent.value = it
                    }
                    response.body!!.communityToken?.let {
                        communityToken.value = it
                    }
                }
                is NetworkResult.ApiError -> {
                    response.body!!.message?.let {
                        errorMessage.value = it
                    }
                }
                else -> {

                }
            }
        }
    }

    fun getSceneUrl(): LiveData<String> = sceneUrlEvent

    fun getErrorMessage(): LiveData<String> = errorMessage

    fun getCommunityToken(): LiveData<String> = communityToken
}
