/*
 * Plain class rather than data class, so equality is by reference, and both fields default to
 * empty strings.
 */
package ru.meltavan.customerclient.classes.Bourse

class BourseStatus ( val Name : String = "", val ID: String  = "")
