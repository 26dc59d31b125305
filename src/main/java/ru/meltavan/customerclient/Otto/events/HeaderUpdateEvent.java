/*
 * Empty class with no fields or methods; only its type identifies it.
 */
package ru.meltavan.customerclient.Otto.events;

public class HeaderUpdateEvent {
}
