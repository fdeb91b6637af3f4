// Stand-in for FMOD's Java side (the sound engine's native part is the empty libfmod.so in stubs/native):
// it keeps the context from init until close.
package org.fmod;

import android.content.Context;

public final class FMOD {
    private static Context context;

    private FMOD() {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void close() {
        context = null;
    }
}
