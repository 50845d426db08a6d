/*
 * Caches one URL's HTTP response as two files: the body, and a CacheInfo holding an expiry time
 * and ETag. Both file names come from the URL's hash. get returns the cached body while it has not
 * expired. Otherwise it requests the URL with the ETag as If-None-Match, reuses the cached body on
 * 304, or reads and validates the body on 200, then rewrites both files when the result is valid.
 * On a network failure it falls back to any cached body, however stale, and throws only when there
 * is none. Responses served from disk carry no headers.
 */
package com.cyleno.mediation;

import com.cyleno.common.android.CacheInfo;
import com.cyleno.common.android.FileUtil;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Splitter;
import com.cyleno.common.android.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MediationInstructionsCache {

	private static final String TAG = MediationInstructionsCache.class.getSimpleName();
	private static final String CONTENT_PREFIX = "F";	// F stands for File
	private static final String CACHE_INFO_PREFIX = "C";
	private final String urlKey;
	private final String url;
	private final String cacheInfoFileName;
	private final String contentFileName;
	private final ContentValidator contentValidator;
	private int bufSize;

	public MediationInstructionsCache(String url, String baseCacheDirectory, int bufSize, ContentValidator contentValidator) {
		this.bufSize = bufSize;
		this.url = url;
		this.contentValidator = contentValidator;
		// The key is the URL's hashCode in hex; a negative hash prints as its unsigned 32-bit
		// form, for example -1 gives ffffffff.
		this.urlKey = Integer.toHexString(url.hashCode());
		this.contentFileName = FileUtil.appendPath(baseCacheDirectory, CONTENT_PREFIX+urlKey);
		this.cacheInfoFileName = FileUtil.appendPath(baseCacheDirectory, CACHE_INFO_PREFIX+urlKey);

		// make sure cache directory exists
		FileUtil.createDirectory(baseCacheDirectory, true);
	}

	/**
	 * After the cache step, cacheInfo and cached are either both set or both null. Every later
	 * branch depends on that pairing.
	 */
	public Response get() throws IOException {
		Log.d("got request for: "+url);
		CacheInfo cacheInfo = null;
		String cached = null;

		// Both files must exist. If only one is present, the cache is treated as absent and
		// nothing is deleted here.
		if (doesCacheExist()) {
			try {
				cacheInfo = new CacheInfo(cacheInfoFileName);
				cacheInfo.load();

				cached = FileUtil.readFileAsString(contentFileName);
				if (!contentValidator.isValid(cached)) {
					Log.e("Cached response did not pass validation");
					// A cached body that fails validation takes the same path as a read error:
					// both files are deleted and the request continues as if nothing was cached.
					throw new IOException();
				}

			} catch (IOException e) {
				Log.e("Could not read from cache, or cache is invalid. deleting cache.");
				deleteCache();
				cacheInfo = null;
				cached = null;
			}
		}

		if (cacheInfo!=null) {
			if (!cacheInfo.hasExpired()) {
				Log.d("returning cached response.");
				// A fresh hit skips the network and reports status 200 with null headers.
				return new Response(null, cached, HttpURLConnection.HTTP_OK, true);
			}
			else {
				if (Log.isIsLoggingEnabled()) {
					final long now = System.currentTimeMillis();
					final long expire = cacheInfo.getExpirationTs();
					Log.d(String.format("cache exists, but expired: %s now is %s (%.1f seconds ago)",
							expire,
							now,
							(now-expire)/1000f
					));
				}
			}
		}

		if (cacheInfo!=null && cacheInfo.hasEtag()) {
			Log.d("using etag: "+cacheInfo.getEtag());
		}

		try {

			final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

			// A conditional request is sent only when a cache entry survived loading and has an
			// ETag.
			if (cacheInfo != null && cacheInfo.hasEtag()) {
				con.setRequestProperty("If-None-Match", cacheInfo.getEtag());
			}
			final int responseCode = con.getResponseCode();
			Log.d("Got response: " + responseCode);

			// Any status other than 200 or 304 becomes an IOException, which the catch below turns
			// into the stale fallback.
			if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED && responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("Got error response: " + responseCode);
			}

			final String content;
			final boolean valid;

			// using cache
			if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				// On 304 the earlier body is reused and treated as valid, and saveToCache then
				// renews its expiry from the new headers.
				content = cached;
				valid = true;
			}

			// loaded from network
			else {
				Log.debugAssert(responseCode == HttpURLConnection.HTTP_OK);

				byte[] buf = new byte[bufSize];
				content = FileUtil.readInputStreamAsString(con.getInputStream(), buf);
				// A body that fails validation is still returned, but flagged as failed and not
				// written to disk.
				valid = contentValidator.isValid(content);
			}

			// cache locally, if valid
			if (valid) {
				Log.d("saving to local cache");
				saveToCache(con, content);
			}

			return new Response(con.getHeaderFields(), content, responseCode, valid);
		}

		catch (IOException e) {
			Log.w("Error fetching from the network: ", e);
			// cached is non-null only if a valid entry was read above, so only a previously
			// validated body is used as the fallback.
			if (cached==null) {

				// Re-throwing the error, we have nothing to return.
				Log.e("No cached version, Re-throwing the error");
				throw new IOException("Failed fetching from the network, and local cache does not exist. ", e);
			}
			else {
				Log.d("Returning a stale, valid, cached response.");
				return new Response(null, cached, HttpURLConnection.HTTP_OK, true);
			}
		}

	}


	/**
	 * Skips saving when there is no content, for example a 304 with nothing cached. The standard
	 * Cache-Control header takes precedence over the custom fallback header.
	 */
	private void saveToCache(HttpURLConnection con, String content) {
		if (content==null || con == null) {
			return;
		}

		final String eTagHeader = con.getHeaderField("ETag");
		String cacheControlHeader = con.getHeaderField("Cache-Control");
		if (cacheControlHeader==null) {
			cacheControlHeader = con.getHeaderField("X-piq-cache-control");
		}

		final int maxAge = extractMaxAgeFromCacheControlHeader(cacheControlHeader);

		final CacheInfo cacheInfo = new CacheInfo(cacheInfoFileName);
		final long now = System.currentTimeMillis();
		// Expiry is now plus max-age seconds, for example max-age=300 gives now + 300000 ms. With
		// no max-age the entry expires at once but still supplies the ETag and the fallback body.
		// The 1000L keeps the multiplication in long.
		final long expirationTs = now + (maxAge * 1000L);
		cacheInfo.setExpirationTs(expirationTs);
		cacheInfo.setEtag(eTagHeader);

		try {
			Log.d("caching response with following cache-info:" + cacheInfo + " " + ((expirationTs-now)/1000) + " seconds from now.");
			cacheInfo.save();

			if (content != null) {
				FileUtil.writeToFile(contentFileName, content);
			}
		}
		catch (IOException e) {
			Log.e("Error writing cache for: " + urlKey, e);
			// On a write failure both files are deleted, so a mismatched pair is never read back.
			deleteCache();
		}
	}

	public void clearCache() {
		deleteCache();
	}

	/**
	 * Returns the first max-age value in seconds, or 0. For example, "public, max-age=600" splits
	 * into "public" and "max-age=600", then into "max-age" and "600", giving 600. A value like
	 * "max-age=" or "max-age=abc" stops the search and yields 0.
	 */
	private int extractMaxAgeFromCacheControlHeader(String cacheControlHeader) {

		if (!StringUtil.isEmptyOrNull(cacheControlHeader)) {
			final String prefix = "max-age=";
			final List<String> headerParts = Splitter.on(",").trimResults().omitEmptyString().split(cacheControlHeader);
			for (final String part : headerParts) {
				if (part.startsWith(prefix)) {
					final List<String> values = Splitter.on("=").trimResults().omitEmptyString().split(part);
					if (values.size()!=2) {
						Log.w("wrong cache format: "+part);
						break;
					}
					else {
						try {
							return Integer.valueOf(values.get(1));
						}
						catch (NumberFormatException e) {
							Log.w("wrong cache format: "+part);
							break;
						}
					}
				}
			}
		}

		return 0;
	}


	private boolean doesCacheExist() {
		// Requires both files; the content check comes first, so a missing body skips the second
		// lookup.
		return FileUtil.fileExists(contentFileName) && FileUtil.fileExists(cacheInfoFileName);
	}

	private void deleteCache() {
		Log.d("deleting cache for: "+url);
		FileUtil.deleteFiles(contentFileName, cacheInfoFileName);
	}

	public interface ContentValidator {

		boolean isValid(String content);
	}

	public static class Response {
		/**
		 * The constructor always replaces this empty map with its argument, which is null for
		 * responses served from disk.
		 */
		private Map<String, List<String>> headers = new HashMap<>();
		private String content;
		private boolean passedValidation;
		private int responseCode;

		public Response(Map<String, List<String>> headers, String content, int responseCode, Boolean passedValidation) {
			this.headers = headers;
			this.content = content;
			this.responseCode = responseCode;
			this.passedValidation = passedValidation;
		}

		public List<String> getHeader(String name) {
			// Null headers give an empty list; otherwise a header name that is absent gives null
			// from the map.
			return headers == null ? new LinkedList<String>() : headers.get(name);
		}

		public String getContent() {
			return content;
		}

		public Boolean isPassedValidation() {
			return passedValidation;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public boolean hasHeaders() {
			return headers != null;
		}
	}


}
