package ru.meltavan.customerclient.NewDataSharing;

/**
 * A payment system of the group; a recurrent one lets the user bind a bank card.
 */
public class PaymentSystem {
    private String ID;
    private String Name;
    private boolean IsRecurrent;

    public boolean isRecurrent() {
        return IsRecurrent;
    }
}
