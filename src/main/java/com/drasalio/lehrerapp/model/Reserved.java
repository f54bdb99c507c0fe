/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.drasalio.lehrerapp.model;

class Reserved {
}
