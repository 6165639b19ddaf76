/*
 * Fetches worker settings from a balancer and uploads queued metric batches to that worker.
 * requestWorkerUrl waits for the advertiser ID lookup. requestBalancer then posts signed device
 * data, turns the reply into a NetworkStorage and delivers it to the callback on the main looper.
 * sendMetrics takes those settings and a list of MetricsStorage batches, resolves the current and
 * previous device IDs into a UserGroup, and sends the batches one at a time. When no worker is
 * known, or on the first failed send, the remaining batches go back to SDKClient to be saved.
 */
package com.eltenix.core.logic;

import android.content.Context;
import android.os.Handler;

import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.network.StorageCallback;
import com.eltenix.core.request.RequestDataBuilder;
import com.eltenix.core.utils.AdvertiserIdCallback;
import com.eltenix.core.utils.DeviceIdsCallback;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.core.utils.users.UserGroup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsSender {

    public static final String logTag = "c";

    /**
     * The advertiser ID values are not used here; the lookup only delays the balancer request
     * until DeviceUtils calls back.
     */
    public static void requestWorkerUrl(final Context context, final StorageCallback callback) {
        DeviceUtils.getAdvertiserID(context, new AdvertiserIdCallback() {
            @Override
            public void onAdvertiserId(final String aid, final boolean isLimitAdTrackingEnabled) {
                requestBalancer(context, callback);
            }
        });
    }

    private static void requestBalancer(final Context context, final StorageCallback callback) {//запрос к балансеру
        // Stored settings are null when nothing was saved yet; then no config version is sent, and
        // results 0 and 2 fall back to a fresh NetworkStorage below.
        final NetworkStorage settings = IOUtils.loadStorage(context, NetworkStorage.class, NetworkStorage.storageKey, true);
        // The balancer address can be overridden through the eltenix.balancer.url system property.
        Request request = new Request(System.getProperty("eltenix.balancer.url", "https://balancer.eltenix.com/web"));
        request.addParameter("f", "get_worker_server_url_v3");
        request.addParameter("id", SDKClient.getInstance().getApplicationKey());
        request.setNeedSigned(true);
        // The body carries the stored config version, and the result code in the reply (0, 1 or 2)
        // decides whether that stored configuration is kept, replaced or reset.
        request.setPostData(new RequestDataBuilder(context, settings != null ? settings.getConfigVersion() : null).build().toString().getBytes());//собираем строку запроса для балансера
        new CoreAsyncTask(new OnRequestSend() {
            @Override
            public void OnSend(Response response) {
                NetworkStorage networkStorage = null;
                try {
                    String resp = response.getResponseMessage();//получаем ответ балансера
                    if (resp != null && !resp.equals("")) {
                        JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                        // A missing result key becomes -1, which takes the else branch and parses
                        // the whole reply as a configuration.
                        int result = jsonObject.optInt("result", -1);
                        String worker = jsonObject.optString("worker");
                        int timeForRequest = jsonObject.optInt("timeForRequest");
                        int countForRequest = jsonObject.optInt("countForRequest");
                        int eventParamsCount = jsonObject.optInt("eventParamsCount");
                        if (result >= 0) {
                            switch (result) {
                                case 0: {//result = 0 - всё без изменений, работаем с тем воркером, который пришел
                                    networkStorage = settings;
                                    break;
                                }
                                case 1: {//результат = 1 - данные конфигурации приняты, работаем уже с ними.
                                    networkStorage = new NetworkStorage(jsonObject);
                                    break;
                                }
                                case 2: {//результат = 2 - сбрасываем исключения и версию конфигурации.
                                    if (settings != null) {
                                        settings.clearExcluded();
                                        settings.resetConfigVersion();
                                    }
                                    networkStorage = settings;
                                    break;
                                }
                            }
                            // Covers results 0 and 2 with no stored settings, and any result of 3
                            // or more, which matches no case.
                            if (networkStorage == null) networkStorage = new NetworkStorage();

                            // Whichever branch ran, these reply values overwrite the chosen
                            // storage, and missing keys give an empty worker or zero; for example,
                            // a reply without timeForRequest sets it to 0 rather than keeping the
                            // default 120.
                            networkStorage.setWorker(worker);
                            networkStorage.setTimeForRequest(timeForRequest);
                            networkStorage.setCountForRequest(countForRequest);
                            networkStorage.setEventParamsCount(eventParamsCount);
                            networkStorage.setUseCustomUDID(jsonObject.optBoolean("useCustomUDID", false));
                        } else {
                            // A negative result builds the storage straight from the reply,
                            // without the overrides applied above.
                            networkStorage = new NetworkStorage(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    // An unparseable reply is only logged, so networkStorage stays null and falls
                    // to the default below.
                    CoreLog.e("ElteNix", "", e);
                }
                // The callback, when given, always receives a non-null storage; after an empty or
                // broken reply its worker is empty, which sendMetrics treats as no active server.
                if (networkStorage == null) networkStorage = new NetworkStorage();
                if (callback != null) {
                    runOnMainThread(context, callback, networkStorage);
                }
            }
        }).execute(request);
    }

    private static void runOnMainThread(final Context context, final StorageCallback callback, final NetworkStorage networkStorage) {
        // A new Handler on the context's main looper is made per call, so onStorageReady runs
        // later on the main thread, not inside this call.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStorageReady(networkStorage);
            }
        });
    }

    static void sendMetrics(final Context context, final NetworkStorage settings, final ArrayList<MetricsStorage> storages) {
        // An empty worker, as produced by a failed balancer request, skips sending and saves every
        // batch unchanged.
        if (settings == null || settings.getWorker().length() == 0) {
            CoreLog.i(logTag, "Not active node server. Save ...");
            saveUnsentStorages(storages);
        } else {
            DeviceUtils.getDeviceIDs(context, new DeviceIdsCallback() {
                @Override
                public void onDeviceIds(String currentId, String previousId) {
                    // The group is fully prepared before the first send; sendStorage then drains
                    // it one batch per request.
                    final UserGroup userGroup = new UserGroup();
                    userGroup.setUserId(currentId);
                    userGroup.setPrevUserId(previousId);
                    userGroup.setSettings(settings);
                    userGroup.setStorages(storages);
                    userGroup.mergeStorages();
                    userGroup.syncUserIds();
                    sendStorage(userGroup);
                }
            });
        }
    }

    /**
     * Sends one batch per request and recurses from the response callback, so batches go strictly
     * in order and the next starts only after a 200. An empty group ends the chain without saving
     * anything.
     */
    private static void sendStorage(final UserGroup userGroup) {
        final MetricsStorage storage = userGroup.takeFirstStorage();
        final NetworkStorage settings = userGroup.getSettings();
        if (storage != null) {
            boolean useCustomUDID = settings.isUseCustomUDID();
            String data = storage.toJSON().toString();
            Request request = new Request(settings.getWorker() + "/core");
            request.addParameter("id", SDKClient.getInstance().getApplicationKey());
            request.addParameter("uid", userGroup.getUserId());
            request.addParameter("prev", userGroup.getPrevUserId());
            // With custom UDIDs the batch's own user IDs are sent in addition to the device-level
            // IDs.
            if (useCustomUDID) {
                request.addParameter("cuid", storage.getUserId());
                request.addParameter("pcuid", storage.getPrevUserId());
            }
            request.setNeedSigned(true);
            request.setPostData(data.getBytes());
            new CoreAsyncTask(new OnRequestSend() {
                @Override
                public void OnSend(Response response) {
                    // Any status other than 200 counts as a failure, including other 2xx codes.
                    if (response.getResponseCode() == 200) {
                        CoreLog.i("ElteNix", "Metric storage has been send successfully");
                        sendStorage(userGroup);
                    } else {
                        ArrayList<MetricsStorage> unsaved = userGroup.getStorages();
                        // The batch in flight is put back at the head of the list, so the saved
                        // order matches the send order.
                        unsaved.add(0, storage);
                        saveUnsentStorages(unsaved);
                    }
                }
            }).execute(request);
        }
    }

    /**
     * Hands the unsent batches to SDKClient's user storages and then persists them through
     * saveStorages.
     */
    private static void saveUnsentStorages(ArrayList<MetricsStorage> unsentStorages) {
        SDKClient.getInstance().getUsersStorages().setStorages(unsentStorages);
        SDKClient.getInstance().saveStorages();
    }
}
