/*
 * Rejects the whole inserted chunk by returning an empty replacement if any character is not a
 * digit. Returning null keeps the input as typed.
 */
package com.drasalio.lehrerapp.util;

import android.text.InputFilter;
import android.text.Spanned;

final class DigitsInputFilter implements InputFilter
    {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            for (int i = start; i < end; i++)
            {
                if (!Character.isDigit(source.charAt(i)))
                    return "";
            }
            return null;
        }
    }
