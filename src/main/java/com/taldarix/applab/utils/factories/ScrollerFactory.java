/*
 * Singleton that hands out new OverScroller instances, so callers obtain scrollers through
 * injection.
 */
package com.taldarix.applab.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory {

    @Inject
    public ScrollerFactory() { }

    /**
     * Each call builds a fresh scroller for the given context, and nothing is cached.
     */
    public OverScroller createOverScroller(Context context) {
        return new OverScroller(context);
    }

}
