/*
 * Declares an empty public class with no fields or methods.
 */
package ru.meltavan.customer;

public class DataBindingTriggerClass {
}
