/*
 * Supplies osmdroid with map-source names and marker and navigation images taken from the app's
 * own resources. Each override switches on an osmdroid enum key. The listed keys map to the app's
 * R.string or R.drawable entries of the same name. Any other key is handed to osmdroid's default
 * implementation, through super for strings and drawables and through a separate default instance
 * for bitmaps.
 */
package de.talmelin.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import org.osmdroid.DefaultResourceProxyImpl;

public class ResourceProxyImpl extends DefaultResourceProxyImpl {

    /**
     * Kept in this subclass because every lookup below reads the app's resources through it.
     */
    private final Context mContext;

    public ResourceProxyImpl(Context pContext) {
        super(pContext);
        mContext = pContext;
    }

    @Override
    public String getString(final string pResId) {
        // Only the seven tile-source names are replaced; other string keys keep osmdroid's own
        // text.
        switch (pResId) {
            case mapnik:
                return mContext.getString(R.string.mapnik);
            case cyclemap:
                return mContext.getString(R.string.cyclemap);
            case base:
                return mContext.getString(R.string.base);
            case topo:
                return mContext.getString(R.string.topo);
            case hills:
                return mContext.getString(R.string.hills);
            case cloudmade_small:
                return mContext.getString(R.string.cloudmade_small);
            case cloudmade_standard:
                return mContext.getString(R.string.cloudmade_standard);
            default:
                return super.getString(pResId);
        }
    }

    @Override
    public Bitmap getBitmap(final bitmap pResId) {
        // decodeResource builds a new Bitmap on every call; nothing is cached here.
        switch (pResId) {
            case marker_default:
                return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.marker_default);
            case marker_default_focused_base:
                return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.marker_default_focused_base);
            case navto_small:
                return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.navto_small);
            case next:
                return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.next);
            case previous:
                return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.previous);
            case person:
                return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.person);

            default:
                // osmdroid looks its images up beside the class that asks, which for this subclass
                // is another package, so its own class is asked.
                return new DefaultResourceProxyImpl(mContext).getBitmap(pResId);
        }
    }

    @Override
    public Drawable getDrawable(final bitmap pResId) {
        // Covers the same six keys as getBitmap and returns the app drawable of the same name for
        // each.
        switch (pResId) {
            case marker_default:
                return mContext.getResources().getDrawable(R.drawable.marker_default);
            case marker_default_focused_base:
                return mContext.getResources().getDrawable(R.drawable.marker_default_focused_base);
            case navto_small:
                return mContext.getResources().getDrawable(R.drawable.navto_small);
            case next:
                return mContext.getResources().getDrawable(R.drawable.next);
            case previous:
                return mContext.getResources().getDrawable(R.drawable.previous);
            case person:
                return mContext.getResources().getDrawable(R.drawable.person);
            default:
                return super.getDrawable(pResId);
        }
    }
}
