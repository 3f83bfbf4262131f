package Bigcool2D.Localization;

public class BCLocalizedString {
    /**
     * Answered by the game's C++ side: the text of key in the given plist of the game's assets.
     */
    public static native String jniGetLocalizedString(String key, String file);
}
