package ru.meltavan.customerclient.ServerManager;

import android.text.TextUtils;

import java.net.URI;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.ApiResult;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

/**
 * Ответ сервера на команду (Success/Message) и адрес сервера группы.
 */
public class Server extends ApiResult {

    /**
     * Адрес сервера без завершающего слэша: строка server_url, которую можно заменить в Prefs SERVER_URL.
     * withoutPort = true: тот же хост без порта и пути (к нему SignalR добавляет свой порт).
     */
    public static String GetGroupChannel(boolean withoutPort) {
        String url = Prefs.getString("SERVER_URL");
        if (TextUtils.isEmpty(url)) {
            url = App.getContext().getString(R.string.server_url);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (!withoutPort) {
            return url;
        }
        URI uri = URI.create(url);
        return uri.getScheme() + "://" + uri.getHost();
    }
}
