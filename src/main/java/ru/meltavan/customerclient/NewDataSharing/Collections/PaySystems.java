package ru.meltavan.customerclient.NewDataSharing.Collections;

import java.util.ArrayList;
import java.util.List;

import ru.meltavan.customerclient.NewDataSharing.PaymentSystem;

/**
 * The group's payment systems, refreshed together with the payment cards.
 */
public class PaySystems {

    private volatile List<PaymentSystem> mSystems = new ArrayList<>();

    public void set(List<PaymentSystem> systems) {
        mSystems = systems == null ? new ArrayList<>() : systems;
    }

    /**
     * The systems a bank card can be bound to.
     */
    public List<PaymentSystem> getRecurrentSystems() {
        List<PaymentSystem> result = new ArrayList<>();
        for (PaymentSystem system : mSystems) {
            if (system.isRecurrent()) result.add(system);
        }
        return result;
    }
}
