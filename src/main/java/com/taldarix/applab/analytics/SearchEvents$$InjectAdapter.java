/*
 * Lets Dagger's runtime linker create and fill SearchEvents. attach resolves bindings for the
 * tracker and the shared referral metrics, getDependencies lists them as member-injection
 * dependencies, and get builds the instance before injecting both fields. get and injectMembers
 * depend on attach having run.
 */
package com.taldarix.applab.analytics;

import com.taldarix.applab.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SearchEvents$$InjectAdapter extends Binding<SearchEvents> implements MembersInjector<SearchEvents>, Provider<SearchEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;

  public SearchEvents$$InjectAdapter() {
    // The true flag makes SearchEvents singleton-scoped, so CollectionEvents and other users share
    // one instance.
    super("com.taldarix.applab.analytics.SearchEvents", "members/com.taldarix.applab.analytics.SearchEvents", true, SearchEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.taldarix.applab.analytics.AnalyticsTracker", SearchEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.taldarix.applab.analytics.metrics.ReferralMetrics", SearchEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public SearchEvents get() {
    // The constructor creates the SearchMetrics; the injected fields stay null until injectMembers
    // runs.
    SearchEvents result = new SearchEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SearchEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
  }
}
