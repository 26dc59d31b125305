package ru.meltavan.customerclient.common.MessageBox;

/**
 * Реакция на выбор пользователя в MessageBox; переопределяется нужный метод.
 */
public class UserChoiseListener {

    /**
     * Called on the positive (first) button.
     */
    public void OnOkClick() {
    }
}
