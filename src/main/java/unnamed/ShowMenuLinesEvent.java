package unnamed;

/** Brings in the slide menu's second and third lines; posted by the menu's host. */
public class ShowMenuLinesEvent {
}
