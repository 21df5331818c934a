/*
 * Supplies SocialShareService instances to Dagger's object graph by field injection. attach asks
 * the linker for the DeviceUtils and ArticleEvents bindings and stores them. get builds the
 * service with its no-argument constructor, then fills both fields through injectMembers. attach
 * must run before get or injectMembers, because both read the bindings that attach stores.
 */
package com.taldarix.applab.socialshare;

import com.taldarix.applab.analytics.ArticleEvents;
import com.taldarix.applab.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SocialShareService$$InjectAdapter extends Binding<SocialShareService> implements MembersInjector<SocialShareService>, Provider<SocialShareService> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ArticleEvents> _articleEvents;

  public SocialShareService$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the service's @Singleton
    // annotation. The members key lets the graph inject fields into an instance that already
    // exists.
    super("com.taldarix.applab.socialshare.SocialShareService", "members/com.taldarix.applab.socialshare.SocialShareService", true, SocialShareService.class);
  }

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.taldarix.applab.utils.DeviceUtils", SocialShareService.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.taldarix.applab.analytics.ArticleEvents", SocialShareService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set rather than the get set, because the constructor takes nothing
    // and the values arrive as fields.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_articleEvents);
  }

  @Override
  public SocialShareService get() {
    SocialShareService result = new SocialShareService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SocialShareService object) {
    object._deviceUtils = _deviceUtils.get();
    object._articleEvents = _articleEvents.get();
  }
}
