package unnamed;

/** Posted by AdLinkOpener.setPremiumState when the premium state changes. */
public class UserSubscribedEvent {
}
