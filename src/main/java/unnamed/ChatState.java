/*
 * Enum of five chat state values, from active to gone.
 */
package unnamed;

public enum ChatState {
    active, composing, paused, inactive, gone;

}
