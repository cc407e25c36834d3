/*
 * Holds one answer option. content maps a language key to the option text, and color is an int.
 * isUserAnswer is a public field, so callers can read it directly and set it either directly or
 * through setIsUserAnswer.
 */
package com.galridex.reader.entities;

import java.util.HashMap;

/**
 * One option of a question: its id, its content per language key and the colour it is drawn in
 * (grey, green for correct, red for wrong). isUserAnswer marks the options the user picked.
 */
public class OptionsEntity {

    private String optionId;
    /**
     * content has no initial map, so getContent returns null until setContent runs, and the map
     * passed in is stored without copying.
     */
    private HashMap<String, String> content;
    private int color;
    public boolean isUserAnswer;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public HashMap<String, String> getContent() {
        return content;
    }

    public void setContent(HashMap<String, String> content) {
        this.content = content;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIsUserAnswer(boolean isUserAnswer) {
        this.isUserAnswer = isUserAnswer;
    }
}
