/*
 * Stand-in for the Vitamio media library's set-up class (package io.vov.vitamio), which no
 * registry serves. The library unpacks its native decoders on first use; this plain stand-in has
 * none, so there is nothing to unpack and it is always initialised.
 */
package io.vov.vitamio;

import android.content.Context;

public final class Vitamio {

    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
