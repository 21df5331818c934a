/*
 * Plugs the app into Glide. applyOptions points Glide's disk cache at the shared
 * DpsDiskLruCacheWrapper in the default cache folder. registerComponents maps DpsGlideUrl models
 * to a fetcher that loads each image through EntitlementHelper.performGlideHttpRequest. For each
 * load, Glide calls loadData on a fetcher and then cleanup, which closes the HTTP body.
 */
package com.taldarix.applab.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.entitlement.EntitlementHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Makes Glide fetch DpsGlideUrls through EntitlementHelper, which signs the requests with the
 * entity's edge-auth token. Named in the manifest's meta-data.
 */
public class DpsGlideModule implements GlideModule
{
	/**
	 * Glide caches in DpsDiskLruCacheWrapper, where pinning finds the images it has.
	 */
	@Override
	public void applyOptions(Context context, GlideBuilder builder)
	{
		final File directory = new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
		builder.setDiskCache(new DiskCache.Factory()
		{
			@Override
			public DiskCache build()
			{
				// Glide calls build() when it needs the cache; get() returns the existing instance
				// if one was already made, so Glide and other readers share it.
				return DpsDiskLruCacheWrapper.get(directory, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
			}
		});
	}

	@Override
	public void registerComponents(Context context, Glide glide)
	{
		glide.register(DpsGlideUrl.class, InputStream.class, new ModelLoaderFactory<DpsGlideUrl, InputStream>()
		{
			@Override
			public ModelLoader<DpsGlideUrl, InputStream> build(Context context, GenericLoaderFactory factories)
			{
				return new StreamModelLoader<DpsGlideUrl>()
				{
					@Override
					public DataFetcher<InputStream> getResourceFetcher(DpsGlideUrl url, int width, int height)
					{
						// Width and height are ignored, so the same URL is fetched whatever the
						// target size.
						return new Fetcher(url);
					}
				};
			}

			@Override
			public void teardown()
			{
			}
		});
	}

	private static class Fetcher implements DataFetcher<InputStream>
	{
		private final DpsGlideUrl _url;
		/**
		 * Kept so that cleanup() can close it after Glide has read the stream.
		 */
		private ResponseBody _body;

		Fetcher(DpsGlideUrl url)
		{
			_url = url;
		}

		@Override
		public InputStream loadData(Priority priority) throws Exception
		{
			// Looked up from the application graph because Glide creates fetchers itself, and they
			// receive no injection.
			EntitlementHelper entitlementHelper = MainApplication.getApplication().getApplicationGraph().get(EntitlementHelper.class);
			EntitlementHelper.TokenResponse tokenResponse = entitlementHelper.performGlideHttpRequest(_url.toStringUrl(), _url.getEntity(), _url.getHeaders());
			// Stored before the status check so that cleanup() also closes it when the check
			// fails.
			_body = tokenResponse.response.body();
			if (!tokenResponse.response.isSuccessful())
			{
				throw new IOException("Unable to fetch " + tokenResponse.requestUrl + ": " + tokenResponse.response.code());
			}
			return _body.byteStream();
		}

		@Override
		public void cleanup()
		{
			if (_body != null)
			{
				_body.close();
			}
		}

		@Override
		public String getId()
		{
			// Glide caches under the key returned here, which comes from DpsGlideUrl.getCacheKey()
			// rather than from the raw URL.
			return _url.getCacheKey();
		}

		/**
		 * Nothing is done here; the request runs synchronously inside loadData.
		 */
		@Override
		public void cancel()
		{
		}
	}
}
