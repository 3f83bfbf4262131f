package Global;

/**
 * Settings of this build of the game.
 */
public class GlobalConfig {
    /**
     * The publisher's base64 Play licence key that purchase signatures are checked against. None
     * ships with this module: a publisher returns their own key here. While it is null every
     * purchase counts as invalid.
     */
    public static String getGooglePlayBillingBase64Key() {
        return null;
    }
}
