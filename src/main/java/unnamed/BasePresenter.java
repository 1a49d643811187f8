package unnamed;

/**
 * Base of the app's presenters and tasks.
 */
public abstract class BasePresenter {
}
