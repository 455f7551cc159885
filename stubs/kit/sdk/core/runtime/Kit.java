// Stand-in for the kit runtime's kit base type: KitRegistry starts each kit once.
package kit.sdk.core.runtime;

import android.content.Context;

public abstract class Kit {
    protected abstract void start(Context context);
}
