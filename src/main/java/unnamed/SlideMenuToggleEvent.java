package unnamed;

/** Posted by SlideView when its menu starts to expand (true) or collapse (false). */
public class SlideMenuToggleEvent {
    private final boolean expanded;

    public SlideMenuToggleEvent(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
