/*
 * Declares a package-private class with no fields or methods.
 */
package com.drasalio.lehrerapp.calendar;

class PageMarker {

}
