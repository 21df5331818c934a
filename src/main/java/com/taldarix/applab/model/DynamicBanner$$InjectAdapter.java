/*
 * Creates and fills DynamicBanner instances for the Dagger injector. attach asks the linker for
 * two bindings: the parser binding, and the members binding of DynamicContent. getDependencies
 * reports both of them as member-injection dependencies. get builds a banner with the no-argument
 * constructor and passes it to injectMembers, which sets the parser field and then hands the
 * object to the supertype binding for its inherited fields. attach must run before get or
 * injectMembers, because both binding fields stay null until it does.
 */
package com.taldarix.applab.model;

import com.taldarix.applab.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for {@link DynamicBanner}
 * 
 * This class acts as an injector for dependencies of, as well as the factory
 * for, instances of <code>DynamicBanner</code>.
 */
@SuppressWarnings("unchecked")
public final class DynamicBanner$$InjectAdapter
    extends Binding<DynamicBanner>
    implements MembersInjector<DynamicBanner>, Provider<DynamicBanner> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<DynamicContent> supertype;

  public DynamicBanner$$InjectAdapter() {
    // The false flag makes this binding non-singleton, so each get call returns a new
    // DynamicBanner.
    super("com.taldarix.applab.model.DynamicBanner", "members/com.taldarix.applab.model.DynamicBanner", false, com.taldarix.applab.model.DynamicBanner.class);
  }

  /** {@inheritDoc} */
  @Override public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.taldarix.applab.utils.EntityDeliveryServiceParser", com.taldarix.applab.model.DynamicBanner.class, getClass().getClassLoader());
    // This requests the members-only key, so DynamicContent contributes field injection and no
    // construction.
    supertype = (Binding<DynamicContent>) linker.requestBinding("members/com.taldarix.applab.model.DynamicContent", com.taldarix.applab.model.DynamicBanner.class, getClass().getClassLoader(), false, true);
  }

  /** {@inheritDoc} */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }

  /** {@inheritDoc} */
  @Override public DynamicBanner get() {
    DynamicBanner result = new DynamicBanner();
    injectMembers(result);
    return result;
  }

  /** {@inheritDoc} */
  @Override public void injectMembers(DynamicBanner object) {
    object._entityParser = _entityParser.get();
    // Subclass fields are set first, then the inherited DynamicContent members are injected
    // through the supertype binding.
    supertype.injectMembers(object);
  }

}
