/*
 * Records banner clicks and impressions. Each event builds fresh BannerMetrics from the element
 * and sends them to AnalyticsTracker, together with the current collection state taken from
 * CollectionEvents and the shared referral metrics. A click first stores its parent element as a
 * CLICK referral, so the same event already carries it.
 */
package com.taldarix.applab.analytics;

import com.taldarix.applab.analytics.metrics.BannerMetrics;
import com.taldarix.applab.analytics.metrics.ReferralMetrics;
import com.taldarix.applab.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents {

  @Inject
  AnalyticsTracker _tracker;

  @Inject
  CollectionEvents _collectionEvents;

  @Inject
  ReferralMetrics _referralMetrics;

  private BannerMetrics _bannerMetrics;

  @Inject
  public BannerEvents() {
    _bannerMetrics = new BannerMetrics();
  }

  public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {
    // A new BannerMetrics per call keeps one banner's data out of the next event.
    BannerMetrics bannerMetrics = new BannerMetrics();
    bannerMetrics.setMetrics(collectionElement);
    // ReferralMetrics is shared, so this runs before trackAction for the map to describe this
    // click; it also changes the referral that later events report.
    _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);
    _tracker.trackAction("BannerClick",
                         bannerMetrics.getMapForObject(),
                         _collectionEvents.getStateData(),
                         _referralMetrics.getMapForObject());
  }

  public void trackImpression(CollectionElement collectionElement) {
    BannerMetrics bannerMetrics = new BannerMetrics();
    bannerMetrics.setMetrics(collectionElement);
    // Impressions leave referral state alone, so they report whichever referral the last click or
    // scroll stored.
    _tracker.trackAction("BannerImpression",
                         bannerMetrics.getMapForObject(),
                         _collectionEvents.getStateData(),
                         _referralMetrics.getMapForObject());
  }
}
