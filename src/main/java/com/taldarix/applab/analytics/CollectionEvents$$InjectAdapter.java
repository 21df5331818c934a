/*
 * Lets Dagger's runtime linker create and fill CollectionEvents. attach resolves bindings for the
 * tracker, the shared referral metrics and SearchEvents, and getDependencies lists them as
 * member-injection dependencies. get builds the instance with its no-argument constructor and then
 * sets the three fields. This must happen only after attach has linked the bindings.
 */
package com.taldarix.applab.analytics;

import com.taldarix.applab.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionEvents$$InjectAdapter extends Binding<CollectionEvents> implements MembersInjector<CollectionEvents>, Provider<CollectionEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;

  public CollectionEvents$$InjectAdapter() {
    // The true flag makes the binding singleton-scoped, so every injection point receives the same
    // CollectionEvents.
    super("com.taldarix.applab.analytics.CollectionEvents", "members/com.taldarix.applab.analytics.CollectionEvents", true, CollectionEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.taldarix.applab.analytics.AnalyticsTracker", CollectionEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.taldarix.applab.analytics.metrics.ReferralMetrics", CollectionEvents.class, getClass().getClassLoader());
    // SearchEvents is injected so that trackOpen can read the search term and clear search
    // metrics.
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.taldarix.applab.analytics.SearchEvents", CollectionEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
  }

  @Override
  public CollectionEvents get() {
    // The constructor creates the shared CollectionMetrics; the injected fields are null until
    // injectMembers sets them.
    CollectionEvents result = new CollectionEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
  }
}
