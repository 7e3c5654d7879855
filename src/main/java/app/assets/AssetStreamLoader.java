package app.assets;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import ld.c_2;
import ld.g_2;
import ld.h_2;

/**
 * Loads the named asset into a c_2 and hands it to h_2.e.
 */
final class AssetStreamLoader extends g_2
{
	private final Context context;
	private final String assetName;


	AssetStreamLoader(Context context, String assetName)
	{
		this.context = context;
		this.assetName = assetName;
	}

	@Override protected void b()
	{
		InputStream stream = null;
		c_2 source;
		try
		{
			stream = this.context.getAssets().open(this.assetName);
			source = new c_2(stream);
		}
		catch (IOException e)
		{
			// A missing or unreadable asset becomes an unchecked exception naming it.
			throw new IllegalStateException(this.assetName + " missing from assets", e);
		}
		finally
		{
			// Null only when open threw; close errors are ignored.
			if (stream != null)
				try { stream.close(); } catch (IOException e) {}
		}

		h_2.e(source);
	}
}
