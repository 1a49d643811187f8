package unnamed;

/** Build-time configuration. */
public class AppConfig {
    /** The plug-ins loaded at start: none in this build. */
    public static PluginLoader.PluginConfig pluginConfig = new PluginLoader.PluginConfig();
}
