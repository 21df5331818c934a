/*
 * Lets Dagger's runtime linker create and fill BannerEvents. attach looks up bindings for the
 * three injected fields by their keys, and getDependencies reports those bindings as
 * member-injection dependencies so the linker links them too. get constructs an instance with the
 * no-argument constructor and then injects it. The field bindings stay null until attach has run,
 * so get and injectMembers rely on linking having finished first.
 */
package com.taldarix.applab.analytics;

import com.taldarix.applab.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BannerEvents$$InjectAdapter extends Binding<BannerEvents> implements MembersInjector<BannerEvents>, Provider<BannerEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;

  public BannerEvents$$InjectAdapter() {
    // The first key is the provide key and the second is the members key; the true flag marks the
    // binding singleton-scoped, which matches @Singleton on BannerEvents.
    super("com.taldarix.applab.analytics.BannerEvents", "members/com.taldarix.applab.analytics.BannerEvents", true, BannerEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.taldarix.applab.analytics.AnalyticsTracker", BannerEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.taldarix.applab.analytics.CollectionEvents", BannerEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.taldarix.applab.analytics.metrics.ReferralMetrics", BannerEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go only into the members set, and getBindings stays empty, because the constructor
    // takes no arguments.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public BannerEvents get() {
    BannerEvents result = new BannerEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BannerEvents object) {
    // Each get asks the linked binding for its instance, so singleton dependencies such as
    // CollectionEvents are shared rather than newly built.
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
  }
}
