package ru.meltavan.customerclient.background_services;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ru.meltavan.customerclient.background_services.presenters.Commands.KeysField;
import ru.meltavan.customerclient.common.LogUtil;

public class CommandsHandler {

	private JsonParser mJsonParser;

	public void receive(JsonElement command, JsonElement jsonPayload) {
		// Unknown command names fall through to default and are ignored.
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

	/**
	 * Expects a JSON object holding Type; a missing Type makes get return null and the log call
	 * throws.
	 */
	private void parseNews(JsonElement newsDescription) {
		// TODO сделать разбор новостей
		LogUtil.log(1, "CommandsHandler() -> Type: = " + newsDescription.getAsJsonObject().get("Type").toString());
	}

	private void parseOrdersStatus(JsonElement json) {
		// TODO сделать разбор нового статуса заявки по комманде KEY_SET_ORDER_STATUS
		LogUtil.log(1, "CommandsHandler() -> orderStatus: = " + json.toString());
	}
}
