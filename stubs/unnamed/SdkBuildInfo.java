package unnamed;

/**
 * Stand-in for the install-attribution SDK's build information, which AppsFlyerLogger puts in its
 * log tag.
 */
public class SdkBuildInfo {
    public static final String VERSION = "1.0";
    public static final String BUILD_NUMBER = "1";
}
