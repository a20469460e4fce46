/*
 * Picks the ad to show by rolling a number from 0 to 99 and comparing it with a per-network
 * cutoff. AdMob's share is forced to 100 on every call, so the roll always falls under its cutoff
 * while `initialized` is false. All state is static: the chosen AdMobAd is built once and reused
 * by later calls.
 */
package com.mivorio.dev304875.app305576;

import java.util.Random;

public final class AdProvider {
	private static NoOpPopupAd bannerAd = null;
	private static NoOpDialogAd interstitialAd = null;
	private static AdMobAd admobAd = null;

	/**
	 * Each network has a percentage share and a cutoff, all starting at -1 to mean unset; selectAd
	 * reads only the AdMob pair.
	 */
	private static int mTapgagePercentage = -1;
	private static int mMobPartnerPercentage = -1;
	private static int mAppBrainPercentage = -1;
	private static int mAdMobPercentage = -1;
	private static int mAmazonPercentage = -1;
	private static int mSamsungAdHubPercentage = -1;
	private static int mAppLovinPercentage = -1;
	private static int mStartAppPercentage = -1;
	private static int mMillennialMediaPercentage = -1;
	private static int mMobileCorePercentage = -1;
	private static int mTapgageCutOff = -1;
	private static int mMobPartnerCutOff = -1;
	private static int mAppBrainCutOff = -1;
	private static int mAdMobCutOff = -1;
	private static int mAmazonCutOff = -1;
	private static int mSamsungAdHubCutOff = -1;
	private static int mAppLovinCutOff = -1;
	private static int mStartAppCutOff = -1;
	private static int mMillennialMediaCutOff = -1;
	private static int mMobileCoreCutOff = -1;
	private static boolean initialized = false;

	public static AdSlot selectAd() {
		AdSlot curAd = null;
		int randLimit = 100;

		Random rand = new Random();
		final int nRandomValue = rand.nextInt(randLimit);

		// AdMob is the only network in use, so it gets the full share
		if(mAdMobPercentage != 100) {
			AdProvider.mAdMobPercentage = 100;
		}

		
		if(!initialized) {
			mAdMobCutOff = mAdMobPercentage;
		}

		// nextInt(100) yields 0 to 99, so with a cutoff of 100 the test always passes; for
		// example, a roll of 57 is below 100 and AdMob is chosen.
		if(nRandomValue < mAdMobCutOff) {
			// Lazy creation keeps a single AdMobAd for the life of the class, and each call
			// returns that same instance.
			if(admobAd == null) {
				admobAd = new AdMobAd("ca-app-pub-0000000000000000/0000000000");
			}
			curAd = admobAd;
		}
		
		// The banner flag is set again on every call, so the shared instance is always returned
		// marked as a banner.
		if(curAd != null) {
			// Banner ad
			curAd.isBanner = true;
		}
	
		return curAd;
	}

	static void pauseAds() {
	}
	
	static void clearBanner() {
		if(bannerAd != null) {
		}	
	}
	
	static void clearInterstitial() {
		if(interstitialAd != null) {
		}
	}

	static void resumeAds() {
	}

	static void destroyAds() {
	}
	
	static void clearAllAds() {
		if(bannerAd != null) {
		}
		if(interstitialAd != null) {
		}
	}
}
