/*
 * Empty package-private class with no fields or methods.
 */
package com.drasalio.lehrerapp.courses;

class EmptyPlaceholder {
}
