/*
 * Stand-in for the Drift chat SDK (package drift), which no registry serves. Drift is a chat and
 * sign-in service: this plain stand-in keeps the set-up embed id and the registered user, and
 * reports every registration as successful. It talks to no server.
 */
package drift;

import android.app.Application;

public final class Drift {

    public interface RegisterCallback {
        void onRegistered(boolean success);
    }

    private static String embedId;
    private static String userId;

    private Drift() {
    }

    public static void setupDrift(Application application, String embedId) {
        Drift.embedId = embedId;
    }

    public static void registerUser(String userId, String email, RegisterCallback callback) {
        Drift.userId = userId;
        callback.onRegistered(embedId != null);
    }

    public static void logout() {
        userId = null;
    }

    public static String getUserId() {
        return userId;
    }
}
