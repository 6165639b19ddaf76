package com.eltenix.core.utils;

import android.content.Context;

import com.eltenix.core.logic.UserProfile;
import com.eltenix.core.utils.log.CoreLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Storages kept as serialized objects, one file per key, in the app's files (internal) or cache folder. */
public final class IOUtils {
    private static File file(Context context, String key, boolean internal) {
        return new File(internal ? context.getFilesDir() : context.getCacheDir(), "eltenix_" + key);
    }

    public static boolean isStorageExist(Context context, String key) {
        return file(context, key, true).exists();
    }

    /** The profile of the old single-user storage. */
    public static UserProfile loadDataStorage(Context context) {
        return loadStorage(context, UserProfile.class, UserProfile.classTag, true);
    }

    /** Null when nothing is stored under the key or it can't be read. */
    public static <T> T loadStorage(Context context, Class<T> type, String key, boolean internal) {
        File f = file(context, key, internal);
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return type.cast(in.readObject());
        } catch (Exception e) {
            CoreLog.e("ElteNix", "Can't load " + key, e);
            return null;
        }
    }

    public static void saveStorage(Context context, Object storage, String key, boolean internal) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key, internal)))) {
            out.writeObject(storage);
        }
    }

    public static void deleteStorage(Context context, String key) {
        file(context, key, true).delete();
    }
}
