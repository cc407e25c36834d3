/*
 * Implemented by the player to handle taps on the section strip. The index is the tapped row's
 * adapter position.
 */
package player;

import app.assessment.AttemptResult;

/**
 * Clicks on the player's section list: a section picked (continueFlag is set when the player
 * itself moves on to the next section) or its info button.
 */
public interface QuestionNavigationListener {

    void onSectionSelected(AttemptResult item, int index, boolean continueFlag);

    void onSectionInfo(AttemptResult item, int index);
}
