/*
 * Fills the operation factory field of a CollectionElementsDownloadOperationBucket built with its
 * two-argument constructor. The provide key is null, so the adapter cannot create the bucket
 * itself. attach resolves the OperationFactory binding and the OperationBucket members binding,
 * and it has to run before injectMembers. getDependencies reports both bindings. injectMembers
 * sets the factory and then runs the OperationBucket injector on the same object, so fields
 * declared higher in the hierarchy are filled too.
 */
package com.taldarix.applab.operation.collection;

import com.taldarix.applab.operation.OperationBucket;
import com.taldarix.applab.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionElementsDownloadOperationBucket$$InjectAdapter extends Binding<CollectionElementsDownloadOperationBucket> implements MembersInjector<CollectionElementsDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public CollectionElementsDownloadOperationBucket$$InjectAdapter() {
    super(null, "members/com.taldarix.applab.operation.collection.CollectionElementsDownloadOperationBucket", false, CollectionElementsDownloadOperationBucket.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.taldarix.applab.operation.OperationFactory", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader());
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.taldarix.applab.operation.OperationBucket", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionElementsDownloadOperationBucket object) {
    // The factory must be set before getItems is used, because every item's submitOperation calls
    // it.
    object._operationFactory = _operationFactory.get();
    supertype.injectMembers(object);
  }

}
