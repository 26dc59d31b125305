/*
 * Routes incoming commands to handlers by their string name: an order-status command refreshes the
 * active orders, and a news command shows a notification built from the payload's "Type" field;
 * other names are ignored.
 */
package ru.meltavan.customerclient.background_services;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.background_services.presenters.Commands.KeysField;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Orders.ActiveOrdersMonitoring;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.NotificatorManager;

public class CommandsHandler {

	private JsonParser mJsonParser;

	public void receive(JsonElement command, JsonElement jsonPayload) {
		// Names are matched against the KeysField constants, so "SendNews" goes to parseNews and
		// "SetOrderStatus" to parseOrdersStatus.
		switch (command.getAsString()) {
			case KeysField.KEY_SET_ORDER_STATUS:
				parseOrdersStatus(jsonPayload);
				break;
			case KeysField.KEY_SET_NEWS:
				parseNews(jsonPayload);
				break;

			default:
		}
	}

	private void parseNews(JsonElement newsDescription) {
		// The payload must be a JSON object with a "Type" member; toString logs it with its JSON
		// quotes, while getAsString below puts the bare text into main_news.
		LogUtil.log(1, "CommandsHandler() -> Type: = " + newsDescription.getAsJsonObject().get("Type").toString());
		Context context = App.getContext();
		NotificatorManager.getInstance().showCompatibilityNotification(context,
				context.getString(R.string.main_news, newsDescription.getAsJsonObject().get("Type").getAsString()),
				context.getString(R.string.appName), null, R.raw.default_sound, true);
	}

	private void parseOrdersStatus(JsonElement json) {
		LogUtil.log(1, "CommandsHandler() -> orderStatus: = " + json.toString());
		// Новый статус приходит с заказами: список обновляется, о смене статуса уведомляет главный экран.
		ActiveOrdersMonitoring.getInstance().updateActiveOrders();
	}
}
