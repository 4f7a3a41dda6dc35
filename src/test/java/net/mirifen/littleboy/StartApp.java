package net.mirifen.littleboy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import net.mirifen.littleboy.base.utils.RecogServiceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric with the stub server (README): run alone with
 * mvn -q test -Dtest=StartApp. It prints what the start reached, then starts the launcher activity
 * and prints the screen it routes to and the page that screen's web view loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        LittleBoyApplication app = (LittleBoyApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("application: " + app.getClass().getName());
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            System.out.println("service started: " + service.getComponent().getClassName());
        }
        System.out.println("plate engine bound, init code " + RecogServiceWrapper.instance().getPID());
        System.out.println("server: " + LittleBoyConfig.BASE.HTTP_SERVER_URL);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(classOf(launch), launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("launcher: " + launch.getComponent().getClassName() + " -> screen: " + next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = screen.findViewById(R.id.full_web_webview);
        System.out.println("page loaded: " + shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
    }

    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
