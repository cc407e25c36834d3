/*
 * Holds quiz summary screen state in LiveData and StateFlow holders that the screen writes through
 * setters and observes through getters. setSummaryData is the entry point for data: it stores the
 * raw list and also maps it with toModel into a parallel StateFlow. The two lists stay in step
 * only when set through that method. Navigation, retry and dialog requests go through
 * SingleLiveEvent holders set by requestNext, requestRetry and showDialog.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import common.SingleLiveEvent
import com.galridex.reader.models.QuizSummaryDataModel
import com.galridex.reader.models.QuizSummaryModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import mappers.toModel

class QuizSummaryViewModel(application: Application) : AndroidViewModel(application) {

    private val headerName = MutableStateFlow<String>("")
    private val summaryData: MutableLiveData<List<QuizSummaryDataModel>> = MutableLiveData()
    private val selectedSummary: MutableLiveData<QuizSummaryDataModel> = MutableLiveData()
    /**
     * Loading, go-next visibility and completion all start false and change only through their
     * setters.
     */
    private val isLoading = MutableLiveData<Boolean>(false)
    private val isGoNextVisible = MutableLiveData(false)
    private val isCompleted = MutableLiveData(false)
    private val sectionName = MutableLiveData("")
    /**
     * Backs the language key getter and setter, and starts as an empty string.
     */
    private val filePath = MutableLiveData("")
    private val goNextEvent = SingleLiveEvent<Boolean>()
    private val retryEvent = SingleLiveEvent<Boolean>()
    private val showReferenceBookDialog = SingleLiveEvent<Boolean>()

    private val quizSummaries = MutableStateFlow<List<QuizSummaryModel>>(emptyList())

    fun getLanguageKey(): LiveData<String> = filePath

    fun setLanguageKey(key: String){
        filePath.value = key
    }

    private fun mapSummaries(list: List<QuizSummaryDataModel>) {
        // Mapping keeps the order and size of the input, with one model for each summary.
        val _list = list.map { summary ->
            toModel(summary)
        }
        quizSummaries.value = _list
    }

    fun setSelectedSummary(quizSummaryDataModel: QuizSummaryDataModel){
        this.selectedSummary.value = quizSummaryDataModel
    }

    fun getSelectedSummary(): LiveData<QuizSummaryDataModel> = selectedSummary

    fun requestRetry(){
        retryEvent.value = true
    }

    fun getRetryEvent(): LiveData<Boolean> = retryEvent

    fun getHeaderName(): StateFlow<String> = headerName.asStateFlow()

    fun getSummaryData(): LiveData<List<QuizSummaryDataModel>> = summaryData

    fun getQuizSummaries(): StateFlow<List<QuizSummaryModel>> = quizSummaries.asStateFlow()

    fun findSummaryBySection(sectionName: String): QuizSummaryDataModel?{
        // setSummaryData must have run first, since the !! throws while no list is set. The method
        // returns the first summary whose sectionName matches, or null if none does.
        return getSummaryData().value!!.find { it.sectionName == sectionName }
    }

    fun getLoadingState(): LiveData<Boolean> = isLoading

    fun getCompletionFlag(): LiveData<Boolean> = isCompleted

    fun getVisibilityFlag(): LiveData<Boolean> = isGoNextVisible

    fun getNextEvent(): LiveData<Boolean> = goNextEvent

    fun getDialogEvent(): LiveData<Boolean> = showReferenceBookDialog

    fun requestNext() {
        goNextEvent.value = true
    }

    fun setHeaderName(headerName: String) {
        this.headerName.value = headerName
    }

    fun setSummaryData(quizSummaryData: List<QuizSummaryDataModel>) {
        // The raw list is stored before the mapped list, so after this call both holders reflect
        // the same input.
        summaryData.value = quizSummaryData
        mapSummaries(quizSummaryData)
    }

    fun setLoading(value: Boolean) {
        isLoading.value = value
    }

    fun setCompletion(value: Boolean) {
        isCompleted.value = value
    }

    fun setVisibility(value: Boolean) {
        isGoNextVisible.value = value
    }

    fun showDialog(value: Boolean){
        showReferenceBookDialog.value = value
    }
}
