/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.drasalio.lehrerapp.students;

class StudentsPlaceholder2 {
}
