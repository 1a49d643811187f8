package unnamed;

/** Posted once AppComponents.initComponents() has run. */
public class ReadyEvent {
}
