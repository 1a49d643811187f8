package unnamed;

/** The product ids the startup statistics know. */
public enum ProductId {
    AlphaSecurityPlus
}
