package ru.meltavan.customerclient.classes.Helpers;

/**
 * The type FileSaveHelper.Load reads a saved JSON file into. Nothing saves or reads data through
 * it yet, so it holds no fields.
 */
public class SaveDataHelper {
}
