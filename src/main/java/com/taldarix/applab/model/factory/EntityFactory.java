/*
 * Builds and finds model objects. getOrCreateEntity maps a descriptor's class to an entity class,
 * looks up the stored row by the versioned id, and only when none is found constructs, injects and
 * post-constructs a new entity. The typed getOrCreate methods are thin wrappers over it.
 * References and top-level collection elements are looked up the same way but persisted as soon as
 * they are made, each under its table's database lock. Every new object goes through inject, so
 * its dependencies are set before its postConstruct runs.
 */
package com.taldarix.applab.model.factory;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Banner;
import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.ArticleSharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.DynamicBannerSharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.ArticleDescriptor;
import com.taldarix.applab.model.vo.BannerDescriptor;
import com.taldarix.applab.model.vo.CardTemplateDescriptor;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.model.vo.DynamicBannerDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.LayoutDescriptor;
import com.taldarix.applab.model.vo.PublicationDescriptor;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.model.vo.SharedResourceDescriptor;
import com.taldarix.applab.persistence.PersistenceManager;
import com.taldarix.applab.persistence.Persistent;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the model's objects: each new one is injected and post-constructed, and an entity that
 * exists already, live or stored, is handed out instead of a second one.
 */
@Singleton
public class EntityFactory
{
	/**
	 * Keyed by the exact descriptor class, so a descriptor subclass finds no entry and is
	 * rejected. CollectionDescriptor maps to FilteredCollection, the stored kind of collection.
	 */
	private static final Map<Class<? extends EntityDescriptor>, Class<? extends Entity>> ENTITY_CLASSES = new HashMap<>();

	static
	{
		ENTITY_CLASSES.put(PublicationDescriptor.class, Publication.class);
		ENTITY_CLASSES.put(CollectionDescriptor.class, FilteredCollection.class);
		ENTITY_CLASSES.put(ArticleDescriptor.class, Article.class);
		ENTITY_CLASSES.put(BannerDescriptor.class, Banner.class);
		ENTITY_CLASSES.put(DynamicBannerDescriptor.class, DynamicBanner.class);
		ENTITY_CLASSES.put(LayoutDescriptor.class, Layout.class);
		ENTITY_CLASSES.put(CardTemplateDescriptor.class, CardTemplate.class);
		ENTITY_CLASSES.put(SharedResourceDescriptor.class, SharedResource.class);
	}

	@Inject PersistenceManager _persistenceManager;

	@Inject
	public EntityFactory()
	{
	}

	/**
	 * The entity of the descriptor's version: the existing one, or a new one made from the
	 * descriptor (not persisted).
	 */
	@SuppressWarnings("unchecked")
	public <E extends Entity> E getOrCreateEntity(EntityDescriptor desc)
	{
		Class<? extends Entity> type = ENTITY_CLASSES.get(desc.getClass());
		if (type == null)
		{
			throw new IllegalArgumentException("No entity for a " + desc.getClass().getSimpleName());
		}
		// The same entity id with another version gives another id, so each version is its own row
		// and object.
		String id = Entity.createId(desc.entityId, desc.version);
		// Locking the factory stops two threads from both missing the look-up and both
		// constructing the entity. The look-up only sees stored rows, so an entity that was made
		// but not yet persisted is not found, and a second object gets built.
		synchronized (this)
		{
			// A database error in find counts as not found, which leads to a new object.
			E entity = (E) find(type, id);
			if (entity == null)
			{
				try
				{
					// Needs a public constructor that takes exactly the descriptor's class, as the
					// entities' descriptor constructors do.
					entity = (E) type.getConstructor(desc.getClass()).newInstance(desc);
				}
				catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException("Unable to create a " + type.getSimpleName(), e);
				}
				inject(entity);
			}
			else if (entity instanceof Collection && desc.isShell && entity.isShell())
			{
				((Collection) entity).updateShell((CollectionDescriptor) desc);
			}
			// A stored entity comes back without the descriptor's values, except that a stored
			// shell collection met with another shell descriptor has gone through updateShell.
			return entity;
		}
	}

	/**
	 * The layout of the descriptor; a stored shell takes the details of a full descriptor.
	 */
	public Layout getOrCreateLayout(LayoutDescriptor desc)
	{
		Layout layout = getOrCreateEntity(desc);
		// Fills a stored shell from a full descriptor, and only when validateKey(null) accepts;
		// otherwise the shell comes back as stored.
		if (layout.isShell() && !desc.isShell && layout.validateKey(null))
		{
			layout.updateWith(null, this, desc, false);
		}
		return layout;
	}

	public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor desc)
	{
		return getOrCreateEntity(desc);
	}

	/**
	 * The stored reference of the entity id, or a new one pointing at current, persisted.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entity> UnversionedReference<T> getOrCreateUnversionedReference(String entityId, T current)
	{
		// Locking the reference table stops two callers from both inserting a reference for one
		// entity id.
		synchronized (UnversionedReference.DATABASE_LOCK)
		{
			try
			{
				// Keyed by the unversioned entity id; an existing reference is returned as is,
				// whatever current is.
				UnversionedReference<T> reference = UnversionedReference.getDao().queryForId(entityId);
				if (reference == null)
				{
					reference = inject(new UnversionedReference<T>(entityId, current));
					reference.persist();
				}
				return reference;
			}
			catch (SQLException e)
			{
				// A database failure is thrown unchecked here, unlike find, which logs it and
				// returns null.
				throw new IllegalStateException("Unable to store the reference " + entityId, e);
			}
		}
	}

	/**
	 * A shell of the publication of the project id, with its reference.
	 */
	public Publication createPublication(String id, String href)
	{
		PublicationDescriptor desc = new PublicationDescriptor();
		desc.entityType = "publication";
		// Example: id abc gives the entity id urn:abc, which also serves as publicationId; no
		// version is set here.
		desc.entityId = "urn:" + id;
		desc.publicationId = desc.entityId;
		desc.name = id;
		desc.selfHref = href;
		desc.isShell = true;
		Publication publication = getOrCreateEntity(desc);
		// Makes sure the reference exists and is persisted, though only the publication is
		// returned.
		getOrCreateUnversionedReference(publication.getEntityId(), publication);
		return publication;
	}

	/**
	 * The stored element of a top-level collection (one with no collection holding it), or a new
	 * one, persisted; it keeps the collection's scroll position.
	 */
	public CollectionElement getOrCreateTopLevelElement(Collection collection)
	{
		synchronized (CollectionElement.DATABASE_LOCK)
		{
			try
			{
				// SelectArg passes the collection id as a bound argument instead of writing it
				// into the SQL.
				CollectionElement element = CollectionElement.getDao().queryBuilder().where().isNull("collectionId")
						.and().eq("contentElementId", new SelectArg(collection.getId())).queryForFirst();
				if (element == null)
				{
					element = new CollectionElement(null, 0, collection);
					// Persisted at once, so the next call's query finds it and no second element
					// is made.
					element.persist();
				}
				return element;
			}
			catch (SQLException e)
			{
				throw new IllegalStateException("Unable to store the element of " + collection.getId(), e);
			}
		}
	}

	/**
	 * The shared resource of the descriptor's entity id: the existing one, or a new one (not
	 * persisted).
	 */
	public SharedResource getOrCreateSharedResource(SharedResourceDescriptor desc)
	{
		return getOrCreateEntity(desc);
	}

	/**
	 * A new join of the content to a shared resource, in the content's list of joins, so that
	 * another parse of the same content finds it.
	 */
	public ArticleSharedResource createArticleSharedResource(Article article, Resource resource, UnversionedReference<SharedResource> sharedResource)
	{
		// The join is not persisted here.
		ArticleSharedResource join = inject(new ArticleSharedResource(article, resource, sharedResource));
		article.getSharedResources().add(join);
		return join;
	}

	public DynamicBannerSharedResource createDynamicBannerSharedResource(DynamicBanner banner, Resource resource, UnversionedReference<SharedResource> sharedResource)
	{
		DynamicBannerSharedResource join = inject(new DynamicBannerSharedResource(banner, resource, sharedResource));
		banner.getSharedResources().add(join);
		return join;
	}

	/**
	 * Opens a DAO for the type on every call; any SQLException is logged and treated as not found.
	 */
	private Object find(Class<?> type, String id)
	{
		try
		{
			return _persistenceManager.createDao(type).queryForId(id);
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to look up %s", id);
			return null;
		}
	}

	/**
	 * Injection comes first because postConstruct may use injected fields; Layout.postConstruct,
	 * for one, needs the entity factory.
	 */
	private static <P extends Persistent> P inject(P object)
	{
		MainApplication.getApplication().getApplicationGraph().inject(object);
		object.postConstruct();
		return object;
	}
}
