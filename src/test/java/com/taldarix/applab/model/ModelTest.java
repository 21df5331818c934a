/*
 * Robolectric tests of the entity model: JSON goes through the delivery-service parser into
 * descriptor objects, then through the application's EntityFactory into entities. A persisted
 * collection must come back from its DAO as the same cached instance, and after the cache is
 * cleared as a fresh copy with its elements and layout. updateWith must report property changes in
 * order, fire the changed signal once, and refuse an unregistered key or a descriptor of the wrong
 * type. A banner's shared-resource list must stay one live list, and only a size change of a card
 * template may invalidate its layout.
 */
package com.taldarix.applab.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.CardTemplateDescriptor;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.model.vo.DynamicBannerDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.LayoutDescriptor;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.model.vo.SharedResourceDescriptor;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.EntityDeliveryServiceParser;
import com.taldarix.applab.utils.ModificationKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest
{
	/**
	 * Single quotes keep the JSON readable; parse turns every one into a double quote, so no value
	 * here may contain an apostrophe. The two elements are shells, an article and a dynamic
	 * banner, and the layout holds one card template of width 2 and height 1.
	 */
	private static final String COLLECTION = "{'entityType':'collection','entityId':'urn:p:collection:c','version':'1','name':'c','title':'C',"
			+ "'elements':{'totalNumberOfItems':2,'elements':["
			+ "{'entityType':'article','entityId':'urn:p:article:a','version':'1','name':'a','isShell':true},"
			+ "{'entityType':'dynamicBanner','entityId':'urn:p:dynamicBanner:b','version':'1','name':'b','isShell':true}]},"
			+ "'layout':{'entityType':'layout','entityId':'urn:p:layout:l','version':'1','cardTemplates':["
			+ "{'entityType':'cardTemplate','entityId':'urn:p:cardTemplate:t','version':'1','width':2,'height':1}]}}";

	/**
	 * Taken from the application's object graph, the same one the app code gets its factory from,
	 * rather than built for the test.
	 */
	private final EntityFactory _factory = MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class);

	private static <D> D parse(String json, Class<D> type) throws Exception
	{
		// Replaces every single quote with a double quote before UTF-8 encoding, so {'a':'b'}
		// becomes {"a":"b"}; the parser then maps the stream onto the given descriptor class.
		return new EntityDeliveryServiceParser().parse(new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)), type);
	}

	@Test
	public void aParsedDescriptorIsStoredAndReadBack() throws Exception
	{
		CollectionDescriptor desc = parse(COLLECTION, CollectionDescriptor.class);
		Collection collection = _factory.getOrCreateEntity(desc);
		collection.persist();
		// The layout is persisted on its own, because the reloaded collection's layout and card
		// templates are read back below.
		_factory.getOrCreateLayout(desc.layout).persist();
		// Ids take the form entityId;version=N, here urn:p:collection:c;version=1. While the DAO's
		// object cache holds the entity, queryForId returns the very instance that was persisted.
		assertSame(collection, FilteredCollection.getDao().queryForId("urn:p:collection:c;version=1"));

		// Clearing the cache makes the next query build a new object from the stored data, which
		// assertNotSame then confirms.
		FilteredCollection.getDao().getObjectCache().clearAll();
		Collection reloaded = FilteredCollection.getDao().queryForId("urn:p:collection:c;version=1");
		assertNotSame(collection, reloaded);
		assertEquals("C", reloaded.getTitle());
		List<CollectionElement> elements = reloaded.getLeadingChunk().getElementsClone();
		assertEquals(2, elements.size());
		assertEquals("b", elements.get(1).getContentElement().getName());
		// getElementsClone keeps both stored elements, while getViewableElements yields only one
		// of them.
		assertEquals(1, reloaded.getLeadingChunk().getViewableElements().size());
		// The card template id follows the same form, urn:p:cardTemplate:t;version=1, and is
		// reached through the layout's join entries.
		assertEquals("urn:p:cardTemplate:t;version=1", reloaded.getLayout().getCardTemplates().get(0).getCardTemplate().getId());
	}

	@Test
	public void updateWithReportsTheChangesAndDispatchesThemOnce() throws Exception
	{
		// The two %s slots fill the title and the folio link's href; the update below changes
		// both, from B and /b1 to B2 and /b2.
		String json = "{'entityType':'dynamicBanner','entityId':'urn:p:dynamicBanner:b','version':'1','title':'%s','links':{'folio':{'href':'%s'}}}";
		DynamicBanner banner = _factory.getOrCreateEntity(parse(String.format(json, "B", "/b1"), DynamicBannerDescriptor.class));
		final List<List<PropertyChange<DynamicBanner>>> dispatched = new ArrayList<>();
		// Each dispatch adds one whole list of changes, so the size of dispatched counts
		// dispatches, not changes.
		banner.getChangedSignal().add(dispatched::add);

		// With a null key, updateWith returns the changes it made: title first, then manifestHref,
		// which is taken from links.folio.href.
		List<PropertyChange<DynamicBanner>> changes = banner.updateWith(null, this, parse(String.format(json, "B2", "/b2"), DynamicBannerDescriptor.class), false);
		assertEquals("title", changes.get(0).getPropertyName());
		assertEquals("manifestHref", changes.get(1).getPropertyName());
		assertEquals("/b2", changes.get(1).getNewValue());
		assertEquals(2, changes.size());
		// Both changes arrive in a single dispatch.
		assertEquals(1, dispatched.size());

		try
		{
			// A ModificationKey the banner was not given makes updateWith throw
			// IllegalStateException.
			banner.updateWith(new ModificationKey("unregistered"), this, parse(String.format(json, "B3", "/b3"), DynamicBannerDescriptor.class), false);
			fail();
		}
		catch (IllegalStateException expected)
		{
		}
		try
		{
			// A bare EntityDescriptor in place of a DynamicBannerDescriptor makes updateWith throw
			// IllegalArgumentException.
			banner.updateWith(null, this, new EntityDescriptor(), false);
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
		// Neither rejected call changed the banner, whose title is still B2 from the first update.
		assertEquals("B2", banner.getTitle());
	}

	@Test
	public void aDynamicBannersSharedResourceJoinsLoadOnce() throws Exception
	{
		DynamicBanner banner = _factory.getOrCreateEntity(parse("{'entityType':'dynamicBanner','entityId':'urn:p:dynamicBanner:b','version':'1'}", DynamicBannerDescriptor.class));
		banner.persist();
		SharedResource sharedResource = _factory.getOrCreateEntity(parse("{'entityType':'sharedResource','entityId':'urn:p:sharedResource:s','version':'1'}", SharedResourceDescriptor.class));
		sharedResource.persist();
		// The reference is keyed by the shared resource's own entity id and points at that
		// resource.
		UnversionedReference<SharedResource> reference = _factory.getOrCreateUnversionedReference(sharedResource.getEntityId(), sharedResource);
		Resource resource = new Resource();
		resource.href = "/shared/s";
		// The join ties the banner to the resource href and the reference; persisting it is what
		// lets the banner find it.
		_factory.createDynamicBannerSharedResource(banner, resource, reference).persist();

		List<?> sharedResources = banner.getSharedResources();
		assertEquals(1, sharedResources.size());
		assertSame(sharedResource, banner.getSharedResources().get(0).getSharedResource().getCurrent());

		// The same Resource object is changed and passed again, this time with a second reference
		// keyed urn:p:sharedResource:t that points at the same shared resource.
		resource.href = "/shared/t";
		_factory.createDynamicBannerSharedResource(banner, resource, _factory.getOrCreateUnversionedReference("urn:p:sharedResource:t", sharedResource)).persist();
		// The join persisted later is added to the list object already handed out, not to a
		// freshly loaded one, as assertSame and the new size of 2 show.
		assertSame(sharedResources, banner.getSharedResources());
		assertEquals(2, banner.getSharedResources().size());
	}

	@Test
	public void aCardTemplateSizeChangeInvalidatesItsLayout() throws Exception
	{
		// %d fills the width, so the template's size can change while its height stays 1.
		String template = "{'entityType':'cardTemplate','entityId':'urn:p:cardTemplate:t','version':'1','title':'%s','width':%d,'height':1}";
		Layout layout = _factory.getOrCreateLayout(parse("{'entityType':'layout','entityId':'urn:p:layout:l','version':'1','cardTemplates':[" + String.format(template, "T", 2) + "]}", LayoutDescriptor.class));
		final List<List<PropertyChange<Layout>>> invalidations = new ArrayList<>();
		layout.getChangedSignal().add(invalidations::add);
		// The card template is taken from the layout itself, so the update below reaches the
		// object the layout watches.
		CardTemplate cardTemplate = layout.getCardTemplates().get(0).getCardTemplate();

		// The title changes from T to T2 while the width stays 2, so the layout dispatches
		// nothing.
		cardTemplate.updateWith(null, this, parse(String.format(template, "T2", 2), CardTemplateDescriptor.class), false);
		assertEquals(0, invalidations.size());
		// The width changes from 2 to 3, so the layout dispatches once, naming cardTemplates as
		// the changed property.
		cardTemplate.updateWith(null, this, parse(String.format(template, "T2", 3), CardTemplateDescriptor.class), false);
		assertEquals(1, invalidations.size());
		assertEquals("cardTemplates", invalidations.get(0).get(0).getPropertyName());
	}
}
