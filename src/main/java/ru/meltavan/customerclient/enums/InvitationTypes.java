package ru.meltavan.customerclient.enums;

/**
 * Способ построения текста приглашения.
 */
public enum InvitationTypes {
    /** По номеру счёта пригласившего (партнёрская программа). */
    ByDistributorAccountId
}
