/*
 * Carries a success flag and a message in protected fields, which subclasses can fill; this class
 * only reads them.
 */
package ru.meltavan.customerclient.NewDataSharing;

public class ApiResult {
    protected boolean Success;
    protected String Message;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }
}
