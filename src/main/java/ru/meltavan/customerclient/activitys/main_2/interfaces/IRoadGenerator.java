/*
 * Empty interface that declares no methods for implementers to provide.
 */
package ru.meltavan.customerclient.activitys.main_2.interfaces;

public interface IRoadGenerator {
}
