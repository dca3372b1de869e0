/*
 * Singleton that creates a new AdMob interstitial on each displayAds0 call, starts loading it, and
 * shows it as soon as the load completes. Each call replaces the interstitial held in the field,
 * and the listener shows whatever the field holds at that moment.
 */
package com.solrara.solitaire.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solrara.solitaire.R;

public class GameAds {
		
	private static GameAds instance;
	
	private InterstitialAd interstitial;
	
	public static GameAds getInstance(){
		
		if(instance == null){
			instance = new GameAds();
		}
		
		return instance;
	}
	
	public void displayAds0(Context mContext){
		
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId(mContext.getString(R.string.game_ads_id));

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
		
	}
	
	/**
	 * Shows the ad only if the one in the field has finished loading.
	 */
	private void displayInterstitial() {

		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
}
