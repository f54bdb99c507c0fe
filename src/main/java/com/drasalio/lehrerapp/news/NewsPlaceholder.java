/*
 * Declares only an empty package-private class with no members.
 */
package com.drasalio.lehrerapp.news;

class NewsPlaceholder {

}
