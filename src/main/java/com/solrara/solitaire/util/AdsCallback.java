/*
 * Callbacks through which the ad helpers report interstitial load, open and close events.
 */
package com.solrara.solitaire.util;

/*
 * 广告回调
 */
public interface AdsCallback {
	
	public void onAdsLoadDone();
	
	public void onAdsLoadFailed();
	
	public void onOpenAds();
	
	public void onCloseAds();

}
