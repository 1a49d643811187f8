package unnamed;

/** Posted by LanguageTipper when a language tip is ready (LanguageTipper.getCurrentTip()). */
public class LanguageChangedEvent {
}
