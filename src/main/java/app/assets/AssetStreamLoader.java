/*
 * Supplies time-zone rules from an Android asset. The constructor stores a context and an asset
 * name, and initializeProviders, run through ZoneRulesInitializer, opens that asset, parses it and
 * registers the result.
 */
package app.assets;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Loads the named asset into a TzdbZoneRulesProvider and hands it to ZoneRulesProvider.registerProvider.
 */
final class AssetStreamLoader extends ZoneRulesInitializer
{
	private final Context context;
	private final String assetName;


	AssetStreamLoader(Context context, String assetName)
	{
		this.context = context;
		this.assetName = assetName;
	}

	@Override protected void initializeProviders()
	{
		InputStream stream = null;
		TzdbZoneRulesProvider source;
		try
		{
			stream = this.context.getAssets().open(this.assetName);
			source = new TzdbZoneRulesProvider(stream);
		}
		catch (IOException e)
		{
			// A missing or unreadable asset becomes an unchecked exception, so startup cannot
			// continue without zone rules.
			throw new IllegalStateException(this.assetName + " missing from assets", e);
		}
		finally
		{
			// The stream stays null if open fails, so close runs only on an opened stream, and its
			// own errors are dropped.
			if (stream != null)
				try { stream.close(); } catch (IOException e) {}
		}

		ZoneRulesProvider.registerProvider(source);
	}
}
