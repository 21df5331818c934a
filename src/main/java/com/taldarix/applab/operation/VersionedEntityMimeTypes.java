/*
 * Maps a model entity to the versioned media type string for its kind. It chooses by runtime type
 * and, for collections, by whether the collection is a search. An entity of no listed kind, or
 * null, yields null after an error is logged in the model category. The type strings are public
 * static and not final, so any code can reassign them and change what getMimeType returns from
 * then on.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Banner;
import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton 
public class VersionedEntityMimeTypes
{
    /**
     * Each value pairs a vendor JSON media type with a version parameter; for example, views and
     * searches are at version 2 and publications at version 1.
     */
    public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
    public static String VIEW = "application/vnd.adobe.view+json; version=2";
    public static String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
    public static String LAYOUT = "application/vnd.adobe.layout+json; version=1" ;
    public static String ARTICLE = "application/vnd.adobe.article+json; version=2";
    public static String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
    public static String BANNER = "application/vnd.adobe.banner+json; version=1";
    public static String DYNAMIC_BANNER = "application/vnd.adobe.dynamicbanner+json; version=1";
    public static String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
    public static String SEARCH = "application/vnd.adobe.search+json; version=2";
    public static String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";
    
    @Inject
    public VersionedEntityMimeTypes() { }
    
    /**
     * Checks run in order and the first matching instanceof wins, so a subclass of an earlier
     * listed class gets that class's type. For example, a Collection whose isSearch is true gives
     * SEARCH, and any other Collection gives VIEW.
     */
    public String getMimeType(Entity entity)
    {
        String mimeType = null;
        
        if(entity instanceof Publication) {
            mimeType = PUBLICATION;
        } else if(entity instanceof Collection) {
            if(((Collection) entity).isSearch()) {
                mimeType = SEARCH;
            } else {
                mimeType = VIEW;
            }
        } else if(entity instanceof Layout) {
            mimeType = LAYOUT;
        } else if(entity instanceof Article) {
            mimeType = ARTICLE;
        } else if(entity instanceof Banner) {
            mimeType = BANNER;
        } else if(entity instanceof DynamicBanner) {
            mimeType = DYNAMIC_BANNER;
        } else if(entity instanceof CardTemplate) {
            mimeType = CARD_TEMPLATE;
        } else {
            // A null entity fails every instanceof test and lands here, and the guard keeps the
            // log call from dereferencing it.
            DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found: %s", entity == null ? null : entity.getClass().getSimpleName());
        }
        
        return mimeType;
    }
}
