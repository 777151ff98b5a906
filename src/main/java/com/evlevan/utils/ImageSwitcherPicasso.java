package com.evlevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageSwitcher;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target that shows the loaded banner, its placeholder or its error drawable in an
 * ImageSwitcher.
 */
public class ImageSwitcherPicasso implements Target {

    private Context mContext;
    private ImageSwitcher mImageSwitcher;

    public ImageSwitcherPicasso(Context context, ImageSwitcher imageSwitcher) {
        mContext = context;
        mImageSwitcher = imageSwitcher;
        // Picasso only keeps a weak reference to its target; the switcher keeps this one alive.
        mImageSwitcher.setTag(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mImageSwitcher.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        mImageSwitcher.setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        mImageSwitcher.setImageDrawable(placeHolderDrawable);
    }
}
