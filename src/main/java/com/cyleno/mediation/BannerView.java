/*
 * Shows a mediated banner for one slot inside a FrameLayout. The view builds a
 * MediatedBannerProvider for the slot and registers itself as that provider's listener each time
 * loadAd runs. On each onLoaded it swaps in the provider's current view as its single full-size
 * child and destroys the previous view. Callbacks are passed on to an optional AdListener, and any
 * throwable is logged instead of thrown. pause, resume and destroy go straight to the provider;
 * destroy also sets a flag so that a late load callback adds nothing. When the view is inflated
 * from XML, the slot id comes from an attribute and loading starts at once.
 */
package com.cyleno.mediation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyleno.AdsSettings;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;

public class BannerView extends FrameLayout implements AdListener {

	private static final String TAG = BannerView.class.getSimpleName();
	private AdListener adListener;
	/**
	 * Stays null, along with the provider, when the view is inflated in edit mode or without
	 * attributes.
	 */
	private String slotId;
	private MediatedBannerProvider mediatedBannerProvider;
	private MediatedAdView currentAdView;
	/**
	 * Set by destroy and checked in onLoaded, so a load that finishes after destroy adds no view.
	 */
	private boolean isDestroyed;

	public BannerView(Context context, String slotId) {
		super(context);
		init(context, slotId);
	}
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFromXmlAttributes(context, attrs);
	}
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFromXmlAttributes(context, attrs);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		loadFromXmlAttributes(context, attrs);
	}


	private void init(Context context, String slotId) {
		this.slotId = slotId;
		mediatedBannerProvider = new MediatedBannerProvider(context, slotId);
	}

	private void loadFromXmlAttributes(Context context, AttributeSet attrs) {
		// Layout previews create no provider and load nothing; they only add a placeholder child.
		if (isInEditMode()) {
			addBannerPlaceholderView();
		}
		else {
			if (attrs != null) {
				String xmlSlotId = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.cyleno", "slotId");
				init(context, xmlSlotId);
				// Loading starts during inflation, so the view's context must be an Activity for
				// this cast to succeed.
				loadAd((Activity) getContext());
			}
			else {
				Log.e("MUST SUPPLY slotId XML attirbute");
			}
		}

	}

	public AdListener getAdListener() {
		return adListener;
	}
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	public String getSlotId() {
		return slotId;
	}
	public void loadAd(Activity activity) {
		if (!AdsSettings.isAdsEnabled()) {
			Log.i("Ads disabled. not loading interstitial");
			return;
		}
		try {
			// The listener is set again before every load so the provider reports back here. A
			// throwable from setup or loading is logged and reported as UNKNOWN instead of
			// reaching the caller.
			mediatedBannerProvider.setListener(this);
			mediatedBannerProvider.load(activity);
		}
		catch (Throwable t) {
			Log.e("Error loading banner: ", t);
			HandledExceptionLogger.getInstance().logException(t);
			notifyFailure(AdError.UNKNOWN);
		}
	}

	public void pause() {
		mediatedBannerProvider.pause();
	}
	public void resume() {
		mediatedBannerProvider.resume();
	}
	public void destroy() {
		// Set before the provider is torn down so that any onLoaded arriving afterwards returns
		// early.
		isDestroyed = true;
		mediatedBannerProvider.destroy();
	}


	// AdListener
	@Override
	public void onLoaded(String loadedProviderName) {
		Log.logMethodStart();
		try {
			if (isDestroyed) {
				Log.d("banner loaded, but view already destroyed.");
				return;
			}

			// The view is fetched fresh on every load. A missing wrapper or a missing wrapped view
			// is reported as a failure, so nothing empty is added.
			MediatedAdView mediatedAdView = mediatedBannerProvider.getView();
			if (mediatedAdView == null || mediatedAdView.get() == null) {
				Log.e("mediatedBannerProvider returned a null view");
				notifyFailure(AdError.UNKNOWN);
				return;
			}

			View adView = mediatedAdView.get();

			// if we already had a view, destroy it and remove it
			if (currentAdView != null) {
				Log.d("removing old provider's view");
				// The old view is removed and released before the new one is added, which keeps at
				// most one ad child.
				removeView(currentAdView.get());
				currentAdView.destroy();
			}

			// Add the new one
			adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			addView(adView);
			// Kept so that the next successful load can remove and destroy this view.
			currentAdView = mediatedAdView;

			if (adListener != null) {
				adListener.onLoaded(loadedProviderName);
			}
		}
		catch (Throwable t) {
			// Errors here, including those thrown by the outside listener, are logged and
			// swallowed; the listener gets no failure callback.
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}
	}
	@Override
	public void onClicked() {
		try {
			if (adListener != null) {
				adListener.onClicked();
			}
		}
		catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}
	}

	@Override
	public void onFailedToLoad(AdError error) {
		Log.logMethodStart();
		notifyFailure(error);

	}

	@Override
	public void onDismissed() {
		// nothing to do here.
	}

	/**
	 * Shared by loadAd, onLoaded and onFailedToLoad. It skips a null listener and logs any
	 * exception the listener throws.
	 */
	private void notifyFailure(AdError error) {
		try {
			if (adListener != null) {
				adListener.onFailedToLoad(error);
			}
		}
		catch (Throwable t) {
			Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
		}
	}

	// this is just a placeholder - a red rectangle with text, that will be shown instead of banner during edit mode
	private void addBannerPlaceholderView() {
		final TextView textView = new TextView(getContext());
		textView.setBackgroundColor(Color.RED);
		textView.setTextColor(Color.WHITE);
		textView.setText("Banner goes here");
		textView.setGravity(Gravity.CENTER);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(layoutParams);

		addView(textView);
	}
}
