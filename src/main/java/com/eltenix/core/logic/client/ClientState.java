package com.eltenix.core.logic.client;

import android.content.Context;

import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.UserProfile;
import com.eltenix.core.logic.UserTracker;
import com.eltenix.core.utils.ContextUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;

/**
 * Класс содержит информацию о состоянии и актуальном для работы приложения настройках сервисов.
 */
public class ClientState {
    private final Context context;
    private NetworkStorage settings;
    private UserTracker usersStorages;
    private String appKey;
    private String secretKey;
    private String pendingUserId;

    /**
     * Данный метод производит восстановление данных из старого устаревшего хранилища.
     * Метод вызывается при загрузки данных в объект и удаляет устаревшие файлы.
     */
    private void restoreLegacyStorage() {
        // Runs only when the old profile file exists, and deletes both old files afterwards so the
        // migration happens at most once.
        if (IOUtils.isStorageExist(context, UserProfile.classTag)) {
            UserProfile userProfile = IOUtils.loadDataStorage(context);
            MetricsStorage metricsStorage = IOUtils.loadStorage(context, MetricsStorage.class, MetricsStorage.NAME, true);

            // The legacy metrics storage is re-keyed to the profile's user id so both are stored
            // under the same user in the tracker.
            String userId = userProfile.getUserId();
            metricsStorage.setUserId(userId);
            metricsStorage.setLevel(userProfile.getLevel(), null, false);

            usersStorages.putUserData(userId, userProfile);
            usersStorages.putMetricsStorage(userId, metricsStorage);

            // The saved advertising ids go into the tracking key and the saved udids into the
            // referrer, in exactly that pairing.
            usersStorages.setTrackingKey(userProfile.getSavedAdvertisingIds());
            usersStorages.setReferrer(userProfile.getSavedUdids());

            IOUtils.deleteStorage(context, UserProfile.classTag);
            IOUtils.deleteStorage(context, MetricsStorage.NAME);
        }
    }

    /**
     * Возвращает контекст для системных сервисов.
     * @return - контекст системы.
     */
    public Context getContext() {
        return context;
    }

    public int getCountForRequest() {
        // Falls back to 10 while settings are not loaded.
        return settings != null ? settings.getCountForRequest() : 10;
    }

    /**
     * Возвращает общие настройки библиотеки.
     * @return - сетевые настройки.
     */
    public NetworkStorage getSettings() {
        return settings;
    }

    /**
     * Возвращает ключ приложения.
     * @return - ключ приложения.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return usersStorages != null ? usersStorages.getActiveUserId() : null;
    }

    /**
     * Возвращает хранилище пользователей.
     * @return - хранилище пользователя.
     */
    public UserTracker getUsersStorages() {
        return usersStorages;
    }

    /**
     * Передаёт настройки в хранилище пользователей, если клиент инициализирован.
     */
    public void sendSettings() {
        if (isInitialized()) {
            usersStorages.flushEvents(context, settings);
        }
    }

    /**
     * Проверяет инициализирован ли контроллер.
     * @return - возвращает true если контроллер инициализирован.
     */
    public boolean isInitialized() {
        // Both storages must be loaded; neither is set until load or setSettings runs.
        return usersStorages != null && settings != null;
    }

    /**
     * Проверяет отключена ли отправка данных.
     * @return - возвращает true если отключена.
     */
    public boolean isOptedOut() {
        // True when tracking is disabled; it throws if called before load.
        return !usersStorages.isTrackingEnabled();
    }

    /**
     * Производит загрузку состояния трекера.
     */
    public void load() {
        settings = IOUtils.loadStorage(context, NetworkStorage.class, NetworkStorage.storageKey, true);
        usersStorages = IOUtils.loadStorage(context, UserTracker.class, "UsersStorages", true);
        if (usersStorages == null) usersStorages = new UserTracker();

        // Must run after the tracker is loaded, because the legacy data is written into
        // usersStorages.
        restoreLegacyStorage();
    }

    /**
     * Производит сохранение состояния трекера.
     */
    public void save() {
        try {
            IOUtils.saveStorage(context, settings, NetworkStorage.storageKey, true);
            IOUtils.saveStorage(context, usersStorages, "UsersStorages", true);
        } catch (Exception e) {
            // Save failures are only logged, so in-memory state may differ from the files.
            CoreLog.d("ElteNix", e.getMessage());
        }
    }

    /**
     * Производит создание состояния для дальнейшей его настройки.
     * @param context - контекст приложения через который будет осуществлятся взаимодействие с файловым хранилищем.
     */
    private ClientState(Context context) {
        this.context = context;
    }

    public static class ClientStateBuilder {
        private ClientState clientState;

        public ClientStateBuilder(Context context) {
            clientState = new ClientState(context);
        }

        public ClientStateBuilder withSecretKey(String secretKey) {
            clientState.secretKey = secretKey;
            return this;
        }

        public ClientStateBuilder withAppKey(String appKey) {
            clientState.appKey = appKey;
            return this;
        }

        public ClientStateBuilder withPendingUserId(String pendingUserId) {
            clientState.pendingUserId = pendingUserId;
            return this;
        }

        /**
         * Собирает готовое распределение.
         * @return - готовое состояние для управления сервисами.
         */
        public ClientState build() {
            return clientState;
        }
    }

    public void setSettings(NetworkStorage settings) {
        this.settings = settings;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Производит проверку и продолжение выполнения сессии.
     * Так же производится выставление актуального юзера.
     */
    public void initSession() {
        // With no users yet, the pending id is consumed once, or an empty id is used; with
        // existing users the stored session is refreshed instead.
        if (usersStorages.getUserCount() == 0) {
            if (pendingUserId != null) {
                usersStorages.setActiveUserId(pendingUserId);
                pendingUserId = null;
            } else {
                usersStorages.setActiveUserId("");
            }
        } else {
            usersStorages.refreshUserSession();
        }

        usersStorages.clearUserState();
        usersStorages.updateAdvertisingId();

        // The tracker is marked initialized only when the context reports ready; otherwise the
        // flag stays unchanged.
        if (ContextUtils.isReady(context)) {
            usersStorages.setInitialized(true);
        }
    }

    /**
     * Включает или выключает трекер метрик.
     * @param enabled - включить/ выключить.
     */
    public void setTrackingEnabled(boolean enabled) {
        usersStorages.setTrackingEnabled(enabled);
    }
}
