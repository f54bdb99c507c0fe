/*
 * Declares an empty package-private class with no members.
 */
package com.drasalio.lehrerapp.students;

class StudentsPlaceholder {}
