package unnamed;

/**
 * A one-event subscriber for AppEventBus.
 */
public abstract class EventSubscriber<T> {
    public abstract void onEventMainThread(T event);
}
