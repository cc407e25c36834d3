/*
 * Callback for poll option rows; PollOptionAdapter passes it into each row's binding so that a tap
 * reports both the option and its position.
 */
package adapter;

import com.galridex.reader.models.PollAnswerOption;

/**
 * Told when a poll option row is tapped, with the option and its position in the list.
 */
public interface OptionClickListener {
    void onOptionClick(PollAnswerOption option, Integer position);
}
