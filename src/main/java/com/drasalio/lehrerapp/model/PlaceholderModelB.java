/*
 * Empty package-private class that declares no members.
 */
package com.drasalio.lehrerapp.model;

class PlaceholderModelB {}
