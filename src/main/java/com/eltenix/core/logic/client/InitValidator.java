package com.eltenix.core.logic.client;

import android.content.Context;
import android.util.Log;

/**
 * Класс проверяет валидность настроек библиотеки.
 */
public class InitValidator {

    /**
     * Проверяет входные данные и статус клиента.
     * @param context - контекст приложения через который осуществляется работа с хранилищем.
     * @param appKey - ключ приложения.
     * @param secretKey - ключ проекта.
     * @param state - состояние клиента с актуальными параметрами.
     * @return - возвращает true если данные валидны.
     */
    public boolean isConfigValid(Context context, String appKey, String secretKey, ClientState state) {
        // An already initialized state is rejected silently, with no log, so a second init call
        // fails without a message.
        if (state != null && state.isInitialized()) {
            return false;
        }

        if (context == null) {
            Log.e("ElteNix", "Context is null");
            return false;
        }

        // Both keys must be non-null and non-empty; whitespace-only keys pass.
        if (appKey == null || appKey.equals("")) {
            Log.e("ElteNix", "Application key is null or empty");
            return false;
        }

        if (secretKey == null || secretKey.equals("")) {
            Log.e("ElteNix", "Secret key is null or empty");
            return false;
        }
        return true;
    }
}
