/*
 * Holds the string keys that name app events: order registration, receiving a Firebase key, photo
 * loading and deletion, order start, end and deletion, and calls to a driver or dispatcher.
 */
package ru.meltavan.customerclient.interactors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface FirebaseKeysPrefs {

    /**
     * With source retention the annotation leaves no trace at runtime; its constant members are
     * implicitly public static final, so code reads them as KeysField.KEY_….
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface KeysField {
        String KEY_ATTEMPT_TO_REGISTER_ORDER = "attempt_to_register_order";
        String KEY_RECEIVE_FIREBASE_KEY = "receive_firebase_key";
        String KEY_LOAD_PHOTO_FROM_DEVICE = "photo_from_device";
        String KEY_LOAD_PHOTO_FROM_CAMERA = "photo_from_camera";
        String KEY_LOAD_PHOTO_FROM_ICON = "photo_from_icon";
        String KEY_PHOTO_DELETE = "photo_delete";
        String KEY_ORDER_SUCCESS_START = "order_success_start";
        String KEY_ORDER_SUCCESS_END = "order_success_end";
        String KEY_ORDER_DELETE = "order_delete_success";
        String KEY_CALL_TO_DRIVER = "call_to_driver_or_dispatcher";
    }
}
