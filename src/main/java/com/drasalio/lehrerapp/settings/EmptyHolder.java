/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.drasalio.lehrerapp.settings;

class EmptyHolder {
}
