package cyrebex.ccsvm.utility.crouton;

/**
 * This is an interface, which allows you to implement objects listening to
 * "created" and "removed" events of any {@link Crouton}.
 */
public interface LifecycleCallback
{
    /**
     * Invoked when a {@link Crouton} is visible on the screen.
     */
    public void onDisplayed();

    /**
     * Invoked when a {@link Crouton} is removed from the screen.
     */
    public void onRemoved();

}
