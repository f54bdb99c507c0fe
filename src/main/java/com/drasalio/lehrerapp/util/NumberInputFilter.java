/*
 * Lets through only digits, comma, period, plus and minus, and one other character discards the
 * whole inserted chunk. Only single characters are checked, not their order, so '1-,2' is
 * accepted. AppUtils.numberFilters pairs it with a 4-character limit.
 */
package com.drasalio.lehrerapp.util;

import android.text.InputFilter;
import android.text.Spanned;

final class NumberInputFilter implements InputFilter
    {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            for (int i = start; i < end; i++)
            {
                // Can accept only characters
                // in the given character set
                if (!String.valueOf(source.charAt(i)).matches("[0-9,.+-]"))
                    return "";
            }
            return null;
        }
    }
