/*
 * Fetches the mediation instructions text for one slot through a disk-backed HTTP cache. The
 * constructor builds the request URL from the configured endpoint, slot id, format version, app
 * version code, package name and account id. It also gives the cache a validator that requires the
 * whole text to match the parser's VERIFIER pattern. getMediationInstructions can clear the cache
 * for debugging, stores a country taken from a response header, and throws when the content failed
 * validation.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.Configuration;
import com.cyleno.Prefs;
import com.cyleno.CyleNo;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.FileUtil;
import com.cyleno.common.android.Log;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

public class MediationInstructions {

	private static final String TAG = MediationInstructions.class.getSimpleName();

	/**
	 * Sent as the mivc parameter. Changing it changes the URL and therefore the cache file names.
	 */
	public static final String VERSION = "v4";
	private final Prefs prefs;

	private MediationInstructionsCache mediationInstructionsCache;

	public MediationInstructions(Context context, String slotId) {
		prefs = Prefs.getInstance(context);
		final String rootUrl = String.format("%s/mi?slotId=%s&mivc=%s&avc=%s&pid=%s&aid=%s",
				Configuration.getInstance().getMediationInstructionsEndpointBase(context),
				slotId,
				VERSION,
				AndroidUtil.getApplicationVersionCode(context),
				AndroidUtil.getApplicationPackageName(context),
				CyleNo.getAccountId());
		final String cacheDir = FileUtil.appendPath(context.getCacheDir().getAbsolutePath(), "/piq/mediation_instructions/");
		// 1024 is the size in bytes of the buffer used when reading network responses.
		mediationInstructionsCache = new MediationInstructionsCache(rootUrl, cacheDir, 1024 , new MediationInstructionsCache.ContentValidator() {
			@Override
			public boolean isValid(String content) {
				final Matcher matcher = MediationInstructionsParser.VERIFIER.matcher(content);
				// matches() requires the entire content to fit the pattern, not just its start.
				return matcher.matches();
			}
		});
	}


	public String getMediationInstructions() throws MediationInstructionsSyntaxException, IOException {

		if (DebugSettings.isAlwaysRefreshMediationInstructions() || CyleNo.isDebugReloadMediationInstructions()) {
			Log.d("DebugSettings: Clearing cache so we get fresh MI.");
			mediationInstructionsCache.clearCache();
		}

		final MediationInstructionsCache.Response response = mediationInstructionsCache.get();

		// Only network responses carry headers. Cached responses are built without headers, so the
		// stored country changes only after a fetch.
		if (response.hasHeaders()) {
			final List<String> countries = response.getHeader("X-piq-country");
			// A missing header, or one with several values, leaves the stored country unchanged.
			if (countries!=null && countries.size()==1) {
				final String country = countries.get(0);
				Log.d("Extracted country information from MI: " + country);
				prefs.setCountryCode(country);
				prefs.save();
			}
		}

		final String content = response.getContent();
		// Invalid network content is not cached, but it is still returned by the cache and is
		// rejected here.
		if (!response.isPassedValidation()) {
			throw new MediationInstructionsSyntaxException("Failed validation, got: "+content, true);
		}

		return content;
	}

	public void clearLocalCache() {
		mediationInstructionsCache.clearCache();
	}
}
