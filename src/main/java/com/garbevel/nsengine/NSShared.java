/*
 * Gives native-facing helpers access to the current activity through Loader.get().getActivity().
 * The helpers read the launch command line, the device country and the package name, share an
 * image file, and check for or launch another installed app. Each method fetches the activity
 * again on every call and keeps no state of its own.
 */
package com.garbevel.nsengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class NSShared {
    public String Shared_GetCommandLine()
    {

        Activity activity = Loader.get().getActivity();
        Intent intent = activity.getIntent();
        try
        {
            // Reads the "CMDLINE" string extra from the launching intent; when the intent has no
            // extras, the NullPointerException is caught and null is returned.
            String cmdline = intent.getExtras().getString("CMDLINE");
            return  cmdline;
        }
        catch (NullPointerException e)
        {

        }
        return null;
    }

    public String Shared_GetCountry()
    {
        Activity activity = Loader.get().getActivity();
        if(activity == null)
            return null;

        String country;
        // On API 24 and up this takes the first locale of the configuration's locale list; older
        // versions use the single legacy locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            country = activity.getResources().getConfiguration().locale.getCountry();
        }

        // Only two-letter region codes pass: "US" is returned, while an empty country or a
        // three-digit code such as "419" gives null.
        if(country != null && country.length() == 2)
        {
            return country;
        }
        return null;
    }

    public String GetBundleID()
    {

        Context application = Loader.get().getActivity().getApplicationContext();

        return application.getPackageName();
    }

    public void ShareImage(String path)
    {
        Activity activity = Loader.get().getActivity();

        File f = new File(path);

        // Does nothing when the path is not an existing regular file.
        if(!f.isFile())
            return;

        // The FileProvider authority is the package name plus ".fileprovider"; it must match a
        // provider declared for the app, or getUriForFile throws.
        Uri contentUri  = FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName() + ".fileprovider", f);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Grants the receiving app read access to the content URI; the MIME type is set to JPEG
        // whatever the file actually holds.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        shareIntent.setType("image/jpeg");


        Intent res = Intent.createChooser(shareIntent, "Share images to..");
        Loader.get().getActivity().startActivity(res);
    }

    /**
     * True when the package manager knows a package named app_id; a NameNotFoundException, a null
     * activity or a null package manager gives false.
     */
    public boolean CheckIntalled(String app_id) {
        Context context = Loader.get().getActivity();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    pm.getPackageInfo(app_id, PackageManager.GET_META_DATA);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return false;
    }

    public void RunApp(String app_id)
    {
        Context context = Loader.get().getActivity();
        if (context != null)
        {
            PackageManager pm = context.getPackageManager();
            if (pm != null)
            {
                // Null when the app is absent or has no launcher activity, in which case nothing
                // happens.
                Intent launchIntentValue = pm.getLaunchIntentForPackage(app_id);

                if(launchIntentValue != null)
                {
                    launchIntentValue.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntentValue);
                }

            }
        }
    }

}
