package unnamed;

/**
 * The buddy list's status line helper; the list keeps none yet.
 */
public class StatusHelper {
}
