/*
 * Persists objects as JSON files in the app's internal files directory and reads them back with
 * Gson. `Save` serializes and writes on a background job started through `AsyncAction`, first to a
 * `temp_`-prefixed file that is then renamed onto the target name. `Load` runs on the caller's
 * thread and reads the target file, or the leftover temporary file when the target is absent.
 */
package ru.meltavan.customerclient.classes.Helpers;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;

public class FileSaveHelper {

    /**
     * Returns immediately, before the write finishes, so a `Load` right after a `Save` may still
     * read the previous contents.
     */
    public static void Save(final Object data, final String fileName) {
        AsyncAction.run(() -> {
            try {
                final String json = new Gson().toJson(data);

                File dir = new File(BaseActivity.Instance.getFilesDir().getPath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Write to a temporary file first, then rename it over the target
                String tempFileName = "temp_" + fileName;
                File file = new File(BaseActivity.Instance.getFilesDir() + File.separator + tempFileName);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(json.getBytes());
                }

                File temp = new File(BaseActivity.Instance.getFilesDir() + File.separator + tempFileName);
                if (temp.exists()) {
                    temp.renameTo(new File(BaseActivity.Instance.getFilesDir() + File.separator + fileName));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        });
    }

    /**
     * Returns null when neither the target nor the temporary file exists or when reading or
     * parsing throws; otherwise returns an object of `clazz` that the caller must cast.
     */
    public static Object Load(final String fileName, final Class<?> clazz){
        File file = new File(BaseActivity.Instance.getFilesDir() + File.separator + fileName);
        if (!file.exists()) {
            file = new File(BaseActivity.Instance.getFilesDir() + File.separator + "temp_" + fileName);
            if (!file.exists()) {
                return null;
            }
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            // The buffer is sized to the file length, and the bytes are decoded with the platform
            // default charset as in `Save`.
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            return new Gson().fromJson(new String(data), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
