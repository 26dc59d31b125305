package ru.meltavan.customerclient.Otto;

import com.squareup.otto.Bus;

/**
 * Единая шина событий приложения (Otto). Events are posted and delivered on the main thread.
 */
public class SediBus extends Bus {

    private static SediBus mInstance;

    private SediBus() {
    }

    public static synchronized SediBus getInstance() {
        if (mInstance == null) mInstance = new SediBus();
        return mInstance;
    }
}
