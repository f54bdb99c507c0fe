/*
 * Rejects the whole inserted chunk, by returning an empty replacement, if any character falls
 * outside ASCII letters, digits, '.', '_', '-' and '@'. Null accepts the chunk as typed.
 * AppUtils.emailFilters uses this filter.
 */
package com.drasalio.lehrerapp.util;

import android.text.InputFilter;
import android.text.Spanned;

final class EmailInputFilter implements InputFilter
    {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            for (int i = start; i < end; i++)
            {
                // Can accept only characters
                // in the given character set
                if (!String.valueOf(source.charAt(i)).matches("[a-zA-Z0-9._-]") && source.charAt(i) != '@')
                    return "";
            }
            return null;
        }
    }
