/*
 * Sends taps on links in a TextView to the subclass's onUrlClicked instead of the default link
 * handling. Only finger-up events are handled here: the touch point becomes a character offset,
 * and the first URLSpan at that offset is reported. All other events go to LinkMovementMethod.
 */
package app.assessment;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class UrlClickMovementMethod extends LinkMovementMethod {


    public abstract void onUrlClicked(String url);

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Removing padding and adding scroll turns view coordinates into the layout's text
        // coordinates, so the offset stays right in scrolled text.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

        if (link.length != 0) {
            onUrlClicked(link[0].getURL());
        }
        // Any finger-up is consumed, even off a link, so LinkMovementMethod never handles it or
        // opens a link itself.
        return true;
    }
}
