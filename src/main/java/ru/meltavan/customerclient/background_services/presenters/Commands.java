package ru.meltavan.customerclient.background_services.presenters;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**Interface
 * содержит ключи
 */
public interface Commands {

	@Retention(RetentionPolicy.SOURCE)
		//Аннотация сохраняется только в исходном коде
	@interface KeysField {
		/**
		 * Case labels in CommandsHandler need these to stay compile-time constant strings.
		 */
		String KEY_SET_ORDER_STATUS = "SetOrderStatus";
		String KEY_SET_NEWS = "SendNews";
	}

}
