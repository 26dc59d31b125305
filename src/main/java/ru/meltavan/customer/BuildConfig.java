package ru.meltavan.customer;

public final class BuildConfig {

    public static final String APPLICATION_ID = "ru.meltavan.customer.povolzhje";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "flavor_zakaz_taxi";

    public static final int VERSION_CODE = 595;

    public static final String VERSION_NAME = "1.595";

    public static final boolean DEBUG = false;

}
