package ru.meltavan.customerclient.interfaces;

/**
 * Выбор иконки пользователя в DialogIconShooser.
 */
public interface IChangeIconListener {
    /**
     * @param id drawable id of the chosen icon
     */
    void iconChanged(int id);
}
