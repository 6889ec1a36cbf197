/*
 * Keeps one static fallback position that every instance shares. loadFallbackAd advances the
 * position and asks getNextFallbackNetwork for a network between it and maxFallbackIndex. The
 * network found is tagged as a fallback owned by this source and shows its ad in a child view
 * found by id. resetFallbackIndex rewinds the position.
 */
package com.mivorio.dev86290.app221307;

import android.view.View;

/**
 * Picks the next fallback ad network and shows it in the given view.
 */
public final class NetworkFallbackHandler implements AdSource {

  private static final boolean leadBoltEnabled = false;
  private static final boolean loggingEnabled = 0 > 0;

  /**
   * Fixed when the class loads: max(0, 7) gives 7, and max(1, 7) would still give 7.
   */
  private static final int maxFallbackIndex;

  private static int firstSlot = -1;
  private static int secondSlot = -1;
  private static int thirdSlot = -1;
  private static int fourthSlot = 0;
  private static int fifthSlot = -1;
  private static int sixthSlot = -1;
  private static int seventhSlot = -1;

  private static int eighthSlot = -1;
  private static int ninthSlot = -1;
  private static int tenthSlot = -1;
  private static int eleventhSlot = -1;
  private static int twelfthSlot = -1;

  private static int thirteenthSlot = -1;
  private static int fourteenthSlot = -1;

  private static LeadBoltNetwork leadBoltNetwork;
  private static NullAdapter adRequest;
  private static AdConfig adConfig;
  private static AdTracker adTracker;
  private static AdProvider adProvider;
  private static AdListener adListener;
  private static AdStateListener adStateListener;

  /**
   * Static, so every instance advances and resets the same position; only loadFallbackAd and
   * resetFallbackIndex change it.
   */
  private static int fallbackIndex;

  private static boolean fallbackDone = false;

  static void resetAdRequests() {
    if (adConfig != null) {
      AdConfig config = adConfig;
    }

    if (adRequest != null) {
      NullAdapter request = adRequest;
    }

    if (adTracker != null) {
      AdTracker tracker = adTracker;
    }

    if (leadBoltNetwork != null) {
      LeadBoltNetwork network = leadBoltNetwork;
    }

    if (adProvider != null) {
      AdProvider provider = adProvider;
    }

    if (adListener != null) {
      AdListener listener = adListener;
    }

    if (adStateListener != null) {
      AdStateListener stateListener = adStateListener;
    }

  }

  static void resetAdTrackers() {
    if (adConfig != null) {
      AdConfig config = adConfig;
    }

    if (adRequest != null) {
      NullAdapter request = adRequest;
    }

    if (adTracker != null) {
      AdTracker tracker = adTracker;
    }

    if (leadBoltNetwork != null) {
      LeadBoltNetwork network = leadBoltNetwork;
    }

    if (adProvider != null) {
      AdProvider provider = adProvider;
    }

    if (adListener != null) {
      AdListener listener = adListener;
    }

    if (adStateListener != null) {
      AdStateListener stateListener = adStateListener;
    }

  }

  static void resetAdProviders() {
    if (adConfig != null) {
      AdConfig config = adConfig;
    }

    if (adRequest != null) {
      NullAdapter request = adRequest;
    }

    if (adTracker != null) {
      AdTracker tracker = adTracker;
    }

    if (leadBoltNetwork != null) {
      LeadBoltNetwork network = leadBoltNetwork;
    }

    if (adProvider != null) {
      AdProvider provider = adProvider;
    }

    if (adListener != null) {
      AdListener listener = adListener;
    }

    if (adStateListener != null) {
      AdStateListener stateListener = adStateListener;
    }

  }

  static {
    maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);
  }

  @Override
  public final void resetFallbackIndex() {
    // The next loadFallbackAd then searches from 1, because it increments before searching.
    fallbackIndex = 0;
  }

  /**
   * Advances to the next fallback network, if any, and lets it show its ad
   * in the view it finds inside the given view.
   */
  @Override
  public final void loadFallbackAd(View adView) {
    // A null view returns before the index moves, so it uses up no fallback step.
    if (adView == null) {
      return;
    }

    // The index is stored before the lookup, so each call moves one step even when no network is
    // found; after a reset, three calls search from 1, 2 and 3.
    int startIndex = fallbackIndex + 1;
    fallbackIndex = startIndex;
    AdNetwork adNetwork = getNextFallbackNetwork(startIndex);

    if (adNetwork != null) {
      // The network learns its source and fallback role before it shows anything.
      adNetwork.adSource = this;
      adNetwork.fallback = true;
    }

    if (adNetwork != null) {
      // The ad is shown only when the given view contains a view with the network's id; otherwise
      // nothing more happens.
      View adView2 = AdViewBinder.findAdView(adView, adNetwork.getAdViewId());

      if (adView2 != null) {
        adNetwork.showAd(adView2);
      }
    }

  }

  /**
   * Gets the next fallback network to display.
   *
   * @param startIndex the index to start searching from.
   * @return the next fallback network or null if there isn't one.
   */
  private static AdNetwork getNextFallbackNetwork(int startIndex) {
    AdNetwork fallbackNetwork = null;

    int i = startIndex;
    while (true) {
      // A startIndex above 7 ends the scan at once and returns null.
      if (i > maxFallbackIndex) {
        break;
      }

      if (leadBoltEnabled && i == -1) {
        if (leadBoltNetwork == null) {
          // Created on the first match and reused from the static field after that.
          leadBoltNetwork = new LeadBoltNetwork();
        }
        fallbackNetwork = leadBoltNetwork;
        break;
      }

      ++i;
    }

    return fallbackNetwork;
  }

}
