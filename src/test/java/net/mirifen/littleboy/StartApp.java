package net.mirifen.littleboy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import net.mirifen.littleboy.base.utils.RecogServiceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric with the stub server (README): run alone with
 * mvn -q test -Dtest=StartApp. It prints what the start reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StubServer.start();
        LittleBoyApplication app = (LittleBoyApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("application: " + app.getClass().getName());
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            System.out.println("service started: " + service.getComponent().getClassName());
        }
        System.out.println("plate engine bound, init code " + RecogServiceWrapper.instance().getPID());
        System.out.println("server: " + LittleBoyConfig.BASE.HTTP_SERVER_URL);
    }
}
