/*
 * Shared constants: an empty string, a shared raw empty list, the id sentinel -1, the text
 * "unused" and two application package names.
 */
package ru.meltavan.customerclient.classes;

import java.util.ArrayList;

public class Const {
    public static final String EmptyStr = "";
    public static final ArrayList Empty_list = new ArrayList();
    public static final int NoId = -1;
    public static final String UNUSED = "unused";

    public static final String T24_PACKAGE_NAME = "ru.meltavan.customer.t_24";
    public static final String MASTER_PACKAGE_NAME = "ru.meltavan.customer.taximaster";

}
