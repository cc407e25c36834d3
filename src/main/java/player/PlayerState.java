/*
 * Static flags shared by every player instance in the process. They keep their values until
 * changed or until the process ends.
 */
package player;

/**
 * Lifecycle flags of the quiz player, kept across its instances: whether the last player was
 * destroyed and whether it is in the resumed state.
 */
public final class PlayerState {

    public static boolean activityDestroyed = false;

    public static boolean resumed = false;

    private PlayerState() {
    }
}
