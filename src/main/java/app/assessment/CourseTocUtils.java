/*
 * Static helpers for table-of-contents rows: parsing the server's UTC timestamps to epoch
 * milliseconds and copying child item lists.
 */
package app.assessment;

import com.galridex.reader.entities.CourseTocItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for building a course's table of contents.
 */
public class CourseTocUtils {

    /** Milliseconds of an ISO-8601 date as the server writes it ("2024-01-05T10:00:00.000Z"). */
    public static long parseMillis(String isoDate) {
        // A date without a time or zone part throws DateTimeParseException.
        return java.time.Instant.parse(isoDate).toEpochMilli();
    }

    /** A new list with the given items, to hang under a parent row. */
    public static List<CourseTocItem> createChildList(List<CourseTocItem> items) {
        return new ArrayList<>(items);
    }
}
