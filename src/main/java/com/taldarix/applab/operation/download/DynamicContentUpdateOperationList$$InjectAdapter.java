package com.taldarix.applab.operation.download;

import com.taldarix.applab.collectionview.controller.ArticleViewUtils;
import com.taldarix.applab.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class that provides Dagger with a mechanism to inject dependencies
 * into DynamicContentUpdateOperationList, using the superclass' injection
 * points if they are not specified on DynamicContentUpdateOperationList.
 */
public final class DynamicContentUpdateOperationList$$InjectAdapter extends Binding<DynamicContentUpdateOperationList> implements MembersInjector<DynamicContentUpdateOperationList> {
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<OperationList> supertype;

  public DynamicContentUpdateOperationList$$InjectAdapter() {
    // Has no provide key and is not a singleton. It only injects members into instances built
    // elsewhere.
    super(null, "members/com.taldarix.applab.operation.download.DynamicContentUpdateOperationList", false, DynamicContentUpdateOperationList.class);
  }

  /**
   * Used internally by Dagger to inject the required dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.taldarix.applab.collectionview.controller.ArticleViewUtils", DynamicContentUpdateOperationList.class, getClass().getClassLoader());
    // Uses a members key, so OperationList's own injections come from its adapter and no provider
    // is needed.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.taldarix.applab.operation.OperationList", DynamicContentUpdateOperationList.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by Dagger to inject the required dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member dependencies. getBindings stays empty because the constructor takes no
    // injected arguments.
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally by Dagger to inject the required dependencies.
   */
  @Override
  public void injectMembers(DynamicContentUpdateOperationList object) {
    object._articleViewUtils = _articleViewUtils.get();
    // This class's field is set first, then the superclass's fields.
    supertype.injectMembers(object);
  }

}
