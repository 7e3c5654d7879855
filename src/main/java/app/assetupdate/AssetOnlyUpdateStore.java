/*
 * Holds named properties in a map and answers whether asset-only updates are on. Each lookup first
 * writes the default of false while the initialized flag is unset, then reads the entry back.
 */
package app.assetupdate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AssetOnlyUpdateStore {

    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private synchronized void initDefaults(){
        properties.put("assetOnlyUpdates", false);
    }

    public final synchronized boolean isAssetOnlyUpdates(String assetOnlyUpdates) {
        if(!initialized.get()){
            initDefaults();
        }
        Object value = properties.get("assetOnlyUpdates");
        // A missing or non-Boolean entry reads as false, so the cast below never sees another
        // type.
        if(!(value instanceof Boolean)){
            return false;
        }

        return (Boolean)value;
    }

}
