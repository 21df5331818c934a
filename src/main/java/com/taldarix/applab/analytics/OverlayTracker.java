/*
 * Sends overlay start, stop and URL-click events. Each event carries metrics for the overlay, its
 * article and the enclosing collection element. The constructor injects the tracker from the
 * application graph first and then builds the three metrics once, and every event from the
 * instance reuses them. It is not a singleton, so each overlay gets its own tracker.
 */
package com.taldarix.applab.analytics;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.analytics.metrics.ArticleMetrics;
import com.taldarix.applab.analytics.metrics.CollectionMetrics;
import com.taldarix.applab.analytics.metrics.OverlayMetrics;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker {
  @Inject
  AnalyticsTracker _tracker;

  protected Overlay _overlay;
  protected Article _article;
  protected OverlayMetrics _overlayMetrics;
  protected ArticleMetrics _articleMetrics;
  protected CollectionMetrics _collectionMetrics;

  public OverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement) {
    // Injection comes first so _tracker is set before any event. The application graph must
    // already exist when an overlay tracker is built.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    _overlay = overlay;
    _article = article;
    _overlayMetrics = new OverlayMetrics(_overlay);
    _articleMetrics = new ArticleMetrics(_article);
    _collectionMetrics = new CollectionMetrics(collectionElement);
  }

  public void trackView() {}

  public void trackStart(boolean isAutoplay) {
    // Both branches send the same event; only the engagement map differs, and each one comes from
    // a static OverlayMetrics constant.
    if (isAutoplay) {
      _tracker.trackAction("OverlayStart",
                           _overlayMetrics.getMapForObject(),
                           _articleMetrics.getMapForObject(),
                           OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(),
                           _collectionMetrics.getMapForObject());
    } else {
      _tracker.trackAction("OverlayStart",
                           _overlayMetrics.getMapForObject(),
                           _articleMetrics.getMapForObject(),
                           OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(),
                           _collectionMetrics.getMapForObject());
    }
  }

  public void trackStop() {
    // Stop events carry no engagement map.
    _tracker.trackAction("OverlayStop",
                         _overlayMetrics.getMapForObject(),
                         _articleMetrics.getMapForObject(),
                         _collectionMetrics.getMapForObject());
  }

  public void trackUrlClick(String url, AnalyticsTracker.UrlDestination urlDestination) {
    // The destination goes to trackURLClick together with the same three context maps.
    _tracker.trackURLClick(url, urlDestination, _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
  }
}
