/*
 * Receives a tariff list to show, or one of several kinds of error message. One
 * showSpecialMessageError overload also takes an IActionFeedback over the tariff list, and
 * showLastTarrifs takes no arguments.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces;

import java.util.List;

import ru.meltavan.customerclient.NewDataSharing.servers_objects.TarriffsJson;
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback;

public interface ShowTarriffsListener
{
    void showTariffs(List<TarriffsJson> list);
    void showMessageError(String error);
    void showSpecialMessageError(String error);
    void showSpecialMessageError(String error, IActionFeedback<List<TarriffsJson>> actionFeedback);
    void showLastTarrifs();
    void showOnError(String message);
}
