/*
 * Package-private enum with two tariff kinds: WithDiapason and WithoutDiapason.
 */
package ru.meltavan.customerclient.NewDataSharing;

enum TariffType {
    WithDiapason,
    WithoutDiapason
}
