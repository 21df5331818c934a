package com.taldarix.applab.socialshare;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.analytics.ArticleEvents;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance serves every share. It keeps no per-share state, so each result depends only
 * on the arguments and the two injected helpers.
 */
@Singleton
public class SocialShareService {

    /**
     * Dagger calls this empty constructor and fills the annotated fields afterwards, so those
     * fields are still null inside the constructor.
     */
    @Inject public SocialShareService(){
    }

    @Inject
    ArticleEvents _articleEvents;

    @Inject
    DeviceUtils _deviceUtils;

    public String getCompleteSocialShareUrl(ContentElement contentElement, CollectionElement collectionElement, String shareMethod){
        // Builds the share link from the content element's 'socialSharingUrl' field and,
        // for SSP links, appends parameters identifying the collection version and the share method.

        String socialSharingUrl = contentElement.getSocialSharingUrl();
        // A missing link becomes an empty string, so callers never get null and the SSP check
        // below simply fails.
        if (socialSharingUrl == null){
            socialSharingUrl = "";
        }

        // For SSP based url's we add additional parameters to enable tracking
        if (socialSharingUrl.contains("adobe.com/ssp")){
            // Parameters are added with "&" only, so an SSP link is expected to already carry a
            // query string.
            String viewRefParam = collectionElement.getCollection().getLatestVersionHref();
            // Sideloaded collections never send a viewRef, even when a latest version href exists.
            if (collectionElement.getCollection().isSideloaded()){
                // We don't send any viewRef information if the collection is sideloaded
                viewRefParam = null;
            }
            if (viewRefParam != null){
                socialSharingUrl += "&viewRef=" + viewRefParam;
            }
            // A null or empty method adds no channel; "Twitter" appends "&channel=Twitter".
            if (shareMethod != null && !shareMethod.isEmpty()){
                socialSharingUrl += "&channel=" + shareMethod;
            }
        }
        return socialSharingUrl;
    }
    public String getGenericText(ContentElement contentElement, CollectionElement collectionElement, String shareMethod){
        // Default share text: the title followed by the share link
        return contentElement.getTitle() + " " + getCompleteSocialShareUrl(contentElement, collectionElement, shareMethod);
    }

    public String getFacebookText(ContentElement contentElement, CollectionElement collectionElement){
        return getCompleteSocialShareUrl(contentElement, collectionElement, "Facebook");
    }

    /**
     * Keeps the title at 116 characters or fewer: 115 characters plus one ellipsis character. For
     * a 200-character title with an empty short title, the first 115 characters are kept and the
     * ellipsis is added. A short title of 116 characters or fewer is used as is. Both title and
     * short title must be non-null.
     */
    public String getTwitterText(ContentElement contentElement, CollectionElement collectionElement){
        // Titles longer than 116 chars are replaced by the short title if it exists, truncating where needed
        String title = contentElement.getTitle();
        String shortTitle = contentElement.getShortTitle();

        if (title.length() > 116){
            if (shortTitle.isEmpty()){
                title = title.substring(0,115) + "\u2026";
            } else if (shortTitle.length() > 116){
                title = shortTitle.substring(0,115) + "\u2026";
            } else {
                title = shortTitle;
            }
        }
        return title + " " + getCompleteSocialShareUrl(contentElement, collectionElement, "Twitter");
    }

    public String getEmailSubject(ContentElement contentElement){
        return contentElement.getTitle();
    }
    /**
     * Never returns null. Elements that are not an Article go straight to the abstract fallbacks.
     */
    public String getArticleText(ContentElement contentElement){
        // We first try to get the full article text (if it exists)
        String articleText = null;

        if (contentElement instanceof Article){
            Article article = (Article) contentElement;
            articleText = article.getArticleText();
        }

        if (articleText == null){
            // Fall back to the abstract, then the short abstract
            if (contentElement.getAbstract() != null){
                articleText = contentElement.getAbstract();
            } else if (contentElement.getShortAbstract() != null){
                articleText = contentElement.getShortAbstract();
            } else {
                articleText = "";
            }
        }

        return articleText;
    }

    /**
     * Returns the channel name. Tracking happens only when the component, the collection element
     * and both component names are non-null. Otherwise "unknown" is returned and nothing is
     * tracked.
     */
    public String sendAnalytics(ComponentName component, CollectionElement collectionElement){
        // Maps the chosen share target to a channel name and tracks it
        String channel = "unknown";

        if (component != null && collectionElement != null){
            String packageName = component.getPackageName();
            String className = component.getClassName();
            if (packageName != null && className != null){
                if (packageName.equals("com.facebook.katana")){
                    channel = "Facebook";
                } else if (packageName.equals("com.twitter.android")) {
                    channel = "Twitter";
                } else if (packageName.equals("com.pinterest")){
                    channel = "Pinterest";
                } else if (packageName.equals("com.google.android.apps.plus")){
                    channel = "GooglePlus";
                } else if (packageName.equals("com.google.android.gm")){
                    channel = "Mail";
                } else if (packageName.equals("com.google.android.apps.docs")){
                    // Other activities of this package keep "unknown" but are still tracked.
                    if (className.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")){
                        channel = "CopyToPasteboard";
                    } else if (className.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity")){
                        channel = "GoogleDrive";
                    }
                } else if (packageName.equals("com.tencent.mm")){
                    channel = "WeChat";
                } else if (packageName.equals("com.sina.weibo")){
                    channel = "Weibo";
                } else if (packageName.equals("com.tencent.WBlog")){
                    channel = "TencentWeibo";
                } else {
                    // We simply use the packageName if none of the previous matches
                    channel = packageName;
                }
                _articleEvents.trackSocialShare(collectionElement, channel);
            }
        }
        return channel;
    }
    /**
     * Title and article text are wrapped in paragraphs; the link goes in as bare text between
     * them.
     */
    public Spanned getEmailText(ContentElement contentElement, CollectionElement collectionElement, Resources resources){
        // The details are slightly different here so that HTML is used (instead of plain text)
        String title = "<p><b>" + contentElement.getTitle() + "</b></p>" ;
        String articleText = "<p>" + getArticleText(contentElement) + "</p>";
        String articleLink = getCompleteSocialShareUrl(contentElement, collectionElement, "Mail");
        // The shared_via string is a format that takes the application label as its argument.
        String appName = "<p>" + String.format(resources.getString(R.string.shared_via), _deviceUtils.getApplicationLabel()) + "</p>";
        String text = "<br>" + title + articleText + articleLink +"<p>--</p>"+ appName;
        // The two-argument Html.fromHtml exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
            return (Html.fromHtml(text));
        }
    }

    /**
     * Returns a chooser over per-target intents. When no activity handles text/plain, the plain
     * ACTION_SEND intent is returned without extras.
     */
    public Intent getShareIntent(Context context, CollectionElement collectionElement, String action){
        // Builds a chooser with a text (url) and message specific to each sharing method (email, twitter, etc)
        // and, where supported, a broadcast intent for simple tracking of the chosen target.
        PackageManager packageManager = context.getPackageManager();
        Resources resources = context.getResources();
        ContentElement contentElement = collectionElement.getContentElement();
        // The action suffix keeps each caller's tracking broadcast apart.
        Intent trackingIntent = new Intent("social.analytics." + action);
        // We explicitly set the package to our own app to ensure it isn't broadcast to 3rd party apps
        trackingIntent.setPackage(MainApplication.getAppContext().getPackageName());
        // Mutable, so that the chooser can fill in the chosen component (EXTRA_CHOSEN_COMPONENT).
        PendingIntent broadcastIntent = PendingIntent.getBroadcast(context, 0, trackingIntent, PendingIntent.FLAG_MUTABLE);
        IntentSender sender = broadcastIntent.getIntentSender();

        // Basic intent used to find the activities that can handle a plain-text share
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        final List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()){
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo resolveInfo : resInfo){
                // Known targets are inserted at index 0, so the last known target matched ends up
                // first in the list.
                Boolean addToStart = false;

                // Intent specific to each sharing method
                Intent targetedIntent = new Intent(Intent.ACTION_SEND);
                targetedIntent.setType("text/plain");
                // Unmapped targets use their activity class name as the channel parameter.
                targetedIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collectionElement, resolveInfo.activityInfo.name));
                targetedIntent.setPackage(resolveInfo.activityInfo.packageName);
                targetedIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

                if (targetedIntent.getPackage().equals("com.facebook.katana")){
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getFacebookText(contentElement, collectionElement));
                    addToStart = true;
                }
                else if (targetedIntent.getPackage().equals("com.twitter.android")){
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getTwitterText(contentElement, collectionElement));
                    // The direct-message activity gets its own label so it is distinguishable from
                    // the regular tweet entry.
                    if (resolveInfo.activityInfo.name.contains("DMActivity")){
                        // Label the direct message target as 'Direct Message'
                        targetedIntent = new LabeledIntent(targetedIntent, resolveInfo.activityInfo.packageName, "Direct Message", resolveInfo.icon);
                    }
                    addToStart = true;
                }
                else if (targetedIntent.getPackage().equals("com.pinterest")){
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collectionElement, "Pinterest"));
                    addToStart = true;
                }
                else if (targetedIntent.getPackage().equals("com.google.android.apps.plus")){
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collectionElement, "GooglePlus"));
                    addToStart = true;
                }
                else if (targetedIntent.getPackage().equals("com.google.android.gm")){
                    targetedIntent.setType("text/html");
                    targetedIntent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject(contentElement));
                    targetedIntent.putExtra(Intent.EXTRA_TEXT, getEmailText(contentElement, collectionElement,resources));
                    addToStart = true;
                }
                else if(targetedIntent.getPackage().equals("com.google.android.apps.docs")){
                    if (resolveInfo.activityInfo.name.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")){
                        // Copying to the clipboard shares only the link
                        targetedIntent.putExtra(Intent.EXTRA_TEXT, getCompleteSocialShareUrl(contentElement, collectionElement, "CopyToPasteboard"));
                        addToStart = true;
                    }
                }
                if (addToStart){
                    targetedShareIntents.add( 0, targetedIntent );
                } else {
                    targetedShareIntents.add( targetedIntent );
                }
            }

            // A chooser that reports the chosen component through an IntentSender needs API 22.
            // The list is never empty here because resInfo was non-empty. Its last entry becomes
            // the chooser's base intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // We can use a chooser that will call our broadcastIntent with the chosen component
                intent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), resources.getString(R.string.chooser_title), sender);
            }
            else {
                // Here we remove the last intent from the list since this is the one the chooser uses
                intent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), resources.getString(R.string.chooser_title));
                // The chosen target cannot be reported here, so the share is tracked as unknown
                _articleEvents.trackSocialShare(collectionElement, "unknown");
            }

            // If we did not remove this intent from the list then it will appear twice
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        }
        return intent;
    }

}
