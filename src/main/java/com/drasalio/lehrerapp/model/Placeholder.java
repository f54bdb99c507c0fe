package com.drasalio.lehrerapp.model;

/**
 * Has no members and is visible only within this package.
 */
class Placeholder {}
