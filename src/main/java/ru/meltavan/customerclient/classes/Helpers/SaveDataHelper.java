package ru.meltavan.customerclient.classes.Helpers;

/**
 * A type for FileSaveHelper to save and Load back by its class. Nothing saves or reads data through
 * it yet, so it holds no fields.
 */
public class SaveDataHelper {
}
