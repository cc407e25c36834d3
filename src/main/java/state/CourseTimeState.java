/*
 * A single static flag shared by all screens; it starts false on every process start.
 */
package state;

/**
 * Set when a course's remaining watch time was changed on the device, so screens showing it
 * reload it.
 */
public class CourseTimeState {

    public static boolean timeUpdated = false;
}
