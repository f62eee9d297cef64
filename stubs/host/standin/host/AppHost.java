// Stand-in for the Android device that hosts the app: Robolectric creates App from the manifest;
// this launcher does the rest of the host's part only. It starts the API and storage stand-ins on
// this machine (uploads reach the storage one through the JVM's proxy and trust store settings),
// starts the manifest's MAIN/LAUNCHER screen, lets the main looper run so that the launch routing
// happens, and prints each screen the app goes to with the texts it shows.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ApiServer;
import standin.storage.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("longzmdyw.api.port", 8089));
        System.setProperty("longzmdyw.api.url", server.baseUrl());
        StorageServer storage = StorageServer.start(server);
        System.getProperties().putAll(storage.settings());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long end = System.currentTimeMillis() + 15000;
        while (intent != null && System.currentTimeMillis() < end) {
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            StringBuilder texts = new StringBuilder();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println("screen: " + screen.getClass().getSimpleName() + texts);
            intent = null;
            while (intent == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        storage.stop();
        server.stop();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
