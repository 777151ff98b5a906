package com.evlevan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;

import com.durgsearch.app.R;
import com.evlevan.dao.BannerAdsDao;
import com.evlevan.dao.BannerBrandDao;
import com.evlevan.dao.BrandNameDao;
import com.evlevan.dao.CompositionDao;
import com.evlevan.dao.DrugDataDao;
import com.evlevan.database.AppDataController;
import com.evlevan.database.DBHelperClass;
import com.evlevan.stub.DrugWebService;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;

/**
 * The host's part for the tests and the start: a device with an ANDROID_ID, the web service
 * stand-in on a copy of its data, and the activities and services the app asks for, started with
 * the intents it sends.
 */
public final class Device {

    public static final String DEVICE_ID = "device-under-test";

    private Device() {
    }

    /** A fresh device: the app's singletons of an earlier run in this JVM are dropped. */
    public static void boot() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{DBHelperClass.class, AppDataController.class, DrugDataDao.class,
                BrandNameDao.class, CompositionDao.class, BannerAdsDao.class, BannerBrandDao.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /** A copy of the stand-in's data (stubs/server/data) that a run may change. */
    public static Path copyServerData() throws IOException {
        Path data = Files.createTempDirectory("drug-service");
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        return data;
    }

    /** Starts the stand-in on the given data, points the JVM's proxies at it and trusts its certificate. */
    public static DrugWebService startServer(Path data, int pageSize) throws IOException, GeneralSecurityException {
        DrugWebService server = new DrugWebService(data, pageSize);
        setProxy(server.start(0));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
        return server;
    }

    /** Points the app's HTTP and HTTPS connections at the given port of this machine. */
    public static void setProxy(int port) {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    /**
     * Runs the main looper, with the background threads going on and the device's clock keeping
     * pace with them, until the condition holds.
     */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** A banner image loaded from the service: a bitmap, and not the placeholder resource. */
    public static boolean isLoadedBanner(Drawable drawable) {
        return drawable instanceof BitmapDrawable
                && shadowOf(drawable).getCreatedFromResId() != R.drawable.bottom_banner_placeholder;
    }

    /** Starts the earliest activity the app asked for and the host has not started yet, if any. */
    public static Activity startNextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : (Activity) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    /** Starts the earliest service the app asked for and the host has not started yet, if any. */
    public static Service startNextService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return intent == null ? null : Robolectric.buildService(serviceClass(intent), intent).create().startCommand(0, 1).get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) componentClass(intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        return (Class<? extends Service>) componentClass(intent);
    }

    private static Class<?> componentClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
