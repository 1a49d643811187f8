/*
 * Stores the app-lock password only as the lowercase hex SHA-256 of its UTF-8 bytes. A candidate
 * is checked by hashing it the same way and comparing the two strings.
 */
package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app-lock password. The store keeps its SHA-256 digest only.
 */
public class AppLockPasswordManager {
    private static final String KEY_PASSWORD = "key_applock_password";
    private static AppLockPasswordManager instance;

    public static synchronized AppLockPasswordManager getInstance() {
        if (instance == null) {
            instance = new AppLockPasswordManager();
        }
        return instance;
    }

    public boolean isPasswordSet() {
        // Only the key's presence is tested, not its value.
        return AppComponents.getInstance().getPreferenceStore().contains(KEY_PASSWORD);
    }

    public void setPassword(String password) {
        AppComponents.getInstance().getPreferenceStore().putString(KEY_PASSWORD, digest(password));
    }

    public boolean checkPassword(String password) {
        // With nothing stored the default is null, so equals is false and every password fails.
        return digest(password).equals(AppComponents.getInstance().getPreferenceStore().getString(KEY_PASSWORD, null));
    }

    private static String digest(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two hex digits, and %x treats a negative byte as unsigned (-1
                // gives "ff"), so the 32 digest bytes yield 64 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
