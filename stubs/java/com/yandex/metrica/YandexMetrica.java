// Stand-in for the Yandex AppMetrica analytics SDK (com.yandex.metrica.YandexMetrica), which no
// registry here serves. Analytics is not rebuilt: each event is only written to the log.
package com.yandex.metrica;

import android.util.Log;

public final class YandexMetrica {

    private YandexMetrica() {
    }

    public static void reportEvent(String eventName) {
        Log.i("YandexMetrica", "event: " + eventName);
    }
}
