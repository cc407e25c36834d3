/*
 * A single LiveData carries the happening-soon card's expanded state from the screen to the list;
 * setValue requires the main thread.
 */
package app.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the course contents screen and its list: a tap on the "happening soon" card asks the
 * list to open that section and scroll to the top.
 */
public class TocViewModel extends ViewModel {

    private final MutableLiveData<Boolean> scrollToTop = new MutableLiveData<>();

    public LiveData<Boolean> getScrollToTop() {
        return scrollToTop;
    }

    public void setHappeningSoonExpanded(boolean expanded) {
        // The flag is passed on unchanged, and new observers receive the last value again.
        scrollToTop.setValue(expanded);
    }
}
