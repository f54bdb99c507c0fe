/*
 * Picasso Transformation used by loadImage. It widens bitmaps narrower than the screen through
 * AppUtils.scaleToScreenWidth. Picasso uses the constant key 'scaling' to tell transformed results
 * apart from untransformed ones in its cache.
 */
package com.drasalio.lehrerapp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

final class ScaleBitmapTransform implements Transformation
    {
        final Context context;


        ScaleBitmapTransform(final Context context)
        {
            this.context = context;
        }


        @Override
        public Bitmap transform(Bitmap source)
        {
            return AppUtils.scaleToScreenWidth(source, context);
        }


        @Override
        public String key()
        {
            return "scaling";
        }
    }
