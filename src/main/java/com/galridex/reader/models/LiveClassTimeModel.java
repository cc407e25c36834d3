/*
 * Immutable holder of a live class's start time, end time and time-to-start, each set once in the
 * constructor.
 */
package com.galridex.reader.models;

/**
 * When a course's live class starts (and ended, 0 when it has not), and how far its start is from
 * now (negative once started), as read with the course's contents.
 */
public class LiveClassTimeModel {

    private final long startTime;
    private final long timeDiff;
    private final long endTime;

    /**
     * Arguments go start, difference, end, which differs from the field order. Swapping endTime
     * and timeDiff still compiles but misreports the class.
     */
    public LiveClassTimeModel(long startTime, long timeDiff, long endTime) {
        this.startTime = startTime;
        this.timeDiff = timeDiff;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public long getEndTime() {
        return endTime;
    }
}
