package callback;

import android.view.View;

/**
 * A click listener that hands each click to its handler together with the source id it was built
 * with, so one handler can serve several views.
 */
public final class ClickListeners implements View.OnClickListener {
    private final ClickHandler handler;
    private final int sourceId;

    public ClickListeners(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId, view);
    }

    public interface ClickHandler {
        void onClick(int sourceId, View view);
    }
}
