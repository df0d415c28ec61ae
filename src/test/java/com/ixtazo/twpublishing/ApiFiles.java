package com.ixtazo.twpublishing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Points the app at a folder of the API's files, and waits for the downloads' threads.
 */
public class ApiFiles {

    public static void use(String folder) {
        TWPreferencesHelper.setApiUrl(RuntimeEnvironment.getApplication(), new File(folder).toURI().toString());
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
