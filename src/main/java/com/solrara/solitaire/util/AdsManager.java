/*
 * Loads and shows one shared AdMob interstitial through a lazily created singleton.
 * requestAdsInterstitial must run first. It builds the ad, its request and a listener once, then
 * starts a load on every call. The show methods ignore their activity argument. They show the ad
 * if it has loaded; otherwise they report a close through the stored callback at once, so the
 * caller continues either way. The listener forwards close and load-failure events to whichever
 * callback was stored last.
 */
package com.solrara.solitaire.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solrara.solitaire.R;

public class AdsManager {
	
	private static String UID_ADBUDDIZ = "YOUR_ADBUDDIZ_PUBLISHER_KEY";
	
	private static String LAST_ADS_NETWORK = "com.happ.pikanewchu.lastadsnetwork";
	
	private static int ADMOB_TYPE = 1001;
	
	private static int ADBUDDIZ_TYPE = 1002;
	
	private InterstitialAd interstitial = null;
		
	private static AdsManager instance;
	
	private static AdRequest adRequest;
	
	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static AdsManager getInstance(){
		
		if(instance == null){
			instance = new AdsManager();
		}
		
		return instance;
	}
	
	/**
	 * Both show methods ignore the activity and take the same AdMob path.
	 */
	public void showAdsSmart(Activity activity){
		
		showAdmobAds();
	}
	
	/**
	 * Set by registerAdsCallBack or requestAdsInterstitial, whichever ran last. The listener reads
	 * this field when an event arrives, so replacing it redirects later close and failure events.
	 */
	private AdsCallback adsCallBacks;
	public void showAdBuddizAds(Activity activity){
		
		showAdmobAds();
	}
	
	public void registerAdsCallBack(AdsCallback back) {
		this.adsCallBacks = back;
	}
	
	/**
	 * Replaces the stored callback. It creates the interstitial, reads the unit id from mContext's
	 * string resources and attaches the listener only while no interstitial exists. A load is
	 * started on every call.
	 */
	public void requestAdsInterstitial(Activity activity, Context mContext, final AdsCallback _adsCallBacks) {
		
		this.adsCallBacks = _adsCallBacks;
		
		if (interstitial == null) {
			Log.d("AdsManager", "interstitial init =========");
			interstitial = new InterstitialAd(mContext);
			interstitial.setAdUnitId(mContext.getString(R.string.game_ads_id));

			// Kept in a static field so that repeat calls reuse this request for each reload.
			adRequest = new AdRequest.Builder().
					addTestDevice("85E795612F838259DD8EBE0AC80172D1").
					addTestDevice("9CB29E2984F407224DBCB9839AD4BBCF").
					build();
			
			Log.d("AdsManager", "interstitial setAdListener =========");

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					
					// A callback may never have been stored, so events are dropped in that case.
					if(adsCallBacks!=null) {
					    adsCallBacks.onCloseAds();
					}
					Log.d("AdsManager", "onAdClosed =========");
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
				    super.onAdFailedToLoad(errorCode);
				    
				    if(adsCallBacks!=null) {
                        adsCallBacks.onAdsLoadFailed();
                    }
				    
				    Log.d("AdsManager", "onAdFailedToLoad =========");
									
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();

				}
			});
		}
		
		// Runs on every call, including repeats after the first setup.
		interstitial.loadAd(adRequest);
	}
	
	private void showAdmobAds(){
		displayInterstitial();
	}
	
	private void showAdmobAds_bk(Context mContext, final AdsCallback callback){
		
		
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId(mContext.getString(R.string.game_ads_id));

		AdRequest adRequestn = new AdRequest.Builder().build();
		interstitial.loadAd(adRequestn);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				
				callback.onCloseAds();
				Log.d("AdsManager", "onAdClosed =========");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				
				callback.onAdsLoadFailed();
				Log.d("AdsManager", "onAdFailedToLoad =========");
										
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
		
	}

	/**
	 * If loading has not finished, onCloseAds is called right away so the caller proceeds as if
	 * the ad had closed. This needs requestAdsInterstitial to have run, and in that branch it
	 * needs a stored callback.
	 */
	private void displayInterstitial() {

		if (interstitial.isLoaded()) {
			
			interstitial.show();
			Log.d("AdsManager", "Ads show =========");
			
		} else {
			
			Log.d("AdsManager", "Close Ads =========");
			
			adsCallBacks.onCloseAds();
		}
	}
	
}
