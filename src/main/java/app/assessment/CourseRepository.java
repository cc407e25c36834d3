/*
 * Keeps one repository per course id in a static map for the life of the process; forCourse
 * creates it on first request and later calls return the same object, so a list saved by one
 * screen is read back by another through the same id.
 */
package app.assessment;

import com.galridex.reader.entities.CourseTocParent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of contents last loaded for each course, kept in memory so that the contents screen
 * hands it to its list fragment.
 */
public class CourseRepository {

    private static final Map<String, CourseRepository> repositories = new HashMap<>();

    private List<CourseTocParent> parents;

    public static synchronized CourseRepository forCourse(String courseId) {
        CourseRepository repository = repositories.get(courseId);
        if (repository == null) {
            repository = new CourseRepository();
            repositories.put(courseId, repository);
        }
        return repository;
    }

    public void saveParents(List<CourseTocParent> parents) {
        // The list is kept by reference, not copied.
        this.parents = parents;
    }

    /** The saved contents; null when none was loaded for the course. */
    public List<CourseTocParent> getParents() {
        return parents;
    }
}
