package action;

/**
 * Thrown by a controller state that cannot carry out a command yet; the controller logs it.
 */
public class ActionException extends RuntimeException {
    public ActionException() {
        super("the command cannot run in the current controller state");
    }
}
