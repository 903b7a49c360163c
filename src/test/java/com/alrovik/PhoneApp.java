package com.alrovik;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.SystemClock;

import org.robolectric.Robolectric;

import java.time.Instant;

/**
 * The app's Application as a phone starts it: a phone creates the manifest's content providers
 * (Firebase's and Facebook's init providers among them) before Application.onCreate, where
 * Robolectric would create them only when first queried; and its clock shows today.
 */
public class PhoneApp extends MyApp {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        AppHarness.startStandIn();
        try {
            // Robolectric's clock starts in 1970; a phone's shows today's date
            SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
            // Every manifest provider is created here, before super.onCreate, so the app starts
            // with them already made; a provider class that can't be loaded fails the start
            // instead of being skipped.
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
