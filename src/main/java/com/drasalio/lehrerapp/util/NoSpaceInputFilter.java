/*
 * Rejects the whole inserted chunk, by returning an empty replacement, if it contains a plain
 * space character. Other whitespace such as tabs passes, and null keeps the input unchanged.
 */
package com.drasalio.lehrerapp.util;

import android.text.InputFilter;
import android.text.Spanned;

final class NoSpaceInputFilter implements InputFilter
    {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            for (int i = start; i < end; i++)
            {
                // Rejects input containing spaces
                if (source.charAt(i) == ' ')
                    return "";
            }
            return null;
        }
    }
