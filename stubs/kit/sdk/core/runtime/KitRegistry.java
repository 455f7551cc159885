// Stand-in for the kit runtime's registry: starts the given kits once per process, each with the
// application context.
package kit.sdk.core.runtime;

import android.content.Context;

import java.util.logging.Logger;

public final class KitRegistry {
    private static final Logger logger = Logger.getLogger("KitRegistry");
    private static boolean initialized;

    private KitRegistry() {
    }

    public static synchronized void initialize(Context context, Kit... kits) {
        if (initialized) {
            return;
        }
        initialized = true;
        for (Kit kit : kits) {
            kit.start(context.getApplicationContext());
        }
    }

    public static Logger getLogger() {
        return logger;
    }
}
