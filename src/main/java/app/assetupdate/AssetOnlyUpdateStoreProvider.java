/*
 * Implements a0_2 so that each zza call returns a new AssetOnlyUpdateStore, while create returns
 * the instance kept by AssetOnlyUpdateStoreProviderHolder.
 */
package app.assetupdate;

import t6.a0_2;

public final class AssetOnlyUpdateStoreProvider implements a0_2
{
	@Override
	public final Object zza(){
		return new AssetOnlyUpdateStore();
	}
	
	public static AssetOnlyUpdateStoreProvider create(){
		return AssetOnlyUpdateStoreProviderHolder.getInstance();
	}

}
