package unnamed;

/** Posted by UserTagManager when the user tag changes. */
public class UserTagUpdatedEvent {
}
