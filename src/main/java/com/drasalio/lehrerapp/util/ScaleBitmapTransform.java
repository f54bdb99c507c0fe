package com.drasalio.lehrerapp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.b.a.bi;

/**
 * Image transform that widens a bitmap to the screen width through AppUtils.scaleToScreenWidth.
 */
final class ScaleBitmapTransform implements bi
    {
        final Context context;


        ScaleBitmapTransform(final Context context)
        {
            this.context = context;
        }


        @Override
        public Bitmap a(Bitmap source)
        {
            return AppUtils.scaleToScreenWidth(source, context);
        }


        @Override
        public String a()
        {
            // Constant string; the same for every instance, whatever context was passed.
            return "scaling";
        }
    }
