/*
 * Walks the app screen by screen in Robolectric. Each round lets the main looper settle, prints
 * and saves the current screen, and gives input to the two screens that need it. It then builds
 * whichever activity was started next, and stops when nothing was started or after 12 screens.
 * Screens are recognised by their simple class name. One recursive collect gathers views of a
 * class from the decor view tree for the intro, login and screen dump.
 */
package com.welvivik.driverapp;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.driverapp.modules.common.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, as Android would: the stand-in API server, SplashActivity with its
 * permissions granted, then each screen it opens. For every screen a PNG goes to target/screens/ and its visible
 * texts are printed. The intro page is tapped through as its button would. -Dlogin=phone:password types them on the login screen and taps log in.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the first activity is built, so any check it makes
        // while being created already sees them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup().get();
        String login = System.getProperty("login");
        // The cap of 12 screens ends the walk even if two activities keep starting each other.
        for (int n = 1; screen != null && n <= 12; n++) {
            settle();
            show(n, screen);
            if (screen.getClass().getSimpleName().equals("WelcomePageActivity")) {
                finishIntro(screen);
                settle();
            }
            // login is set to null after one use. A LoginActivity seen again, for instance after a
            // refused log in, is then only shown and not typed into again.
            if (login != null && screen.getClass().getSimpleName().equals("LoginActivity")) {
                // With limit 2, further colons stay in the password: "a:b:c" gives phone "a" and
                // password "b:c". A value without a colon gives a single element, and logIn fails
                // reading index 1.
                logIn(screen, login.split(":", 2));
                login = null;
                settle();
            }
            // getNextStartedActivity removes the oldest recorded start. Only that one is followed,
            // and any later starts stay queued for the next round.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    /** Lets the screen's timers, requests and answers run, as a user would wait. */
    private static void settle() throws InterruptedException {
        // The loop runs 20 rounds of 100 ms of looper time plus 50 ms of real sleep. The looper
        // clock moves 2 s, so delayed tasks come due. The sleeps give other threads about 1 s of
        // real time to post answers, and the last idle runs whatever arrived during the final
        // sleep.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Taps the intro page's button: the page sends goPage MAIN_PAGE through the injected bridge object. */
    private static void finishIntro(Activity screen) throws Exception {
        List<WebView> pages = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), WebView.class, pages);
        // Only the first WebView is used; a screen without one makes get(0) throw. The bridge is
        // held as an Object, so sendMessage is found and invoked by reflection with three String
        // arguments, the last being null.
        Object agent = shadowOf(pages.get(0)).getJavascriptInterface("mobileAgent");
        System.out.println("tapping 立即体验 on the intro page");
        agent.getClass().getMethod("sendMessage", String.class, String.class, String.class)
                .invoke(agent, "goPage", "{\"pageName\":\"MAIN_PAGE\"}", null);
    }

    private static void logIn(Activity screen, String[] phoneAndPassword) {
        List<EditText> fields = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), EditText.class, fields);
        // The first two EditTexts in view-tree order are taken as phone, then password.
        fields.get(0).setText(phoneAndPassword[0]);
        fields.get(1).setText(phoneAndPassword[1]);
        System.out.println("typed " + phoneAndPassword[0] + " and the password; tapping 登录");
        // The button id is looked up by name at run time through getIdentifier, so no generated id
        // constant is needed here.
        screen.findViewById(screen.getResources().getIdentifier("account_bt_login", "id", screen.getPackageName())).performClick();
    }

    private static void show(int n, Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        String name = screen.getClass().getSimpleName();
        System.out.println("=== screen " + n + ": " + name + " ===");
        List<TextView> texts = new ArrayList<>();
        collect(decor, TextView.class, texts);
        for (TextView t : texts) {
            if (t.isShown() && t.getText().length() > 0) {
                System.out.println("  " + t.getText());
            }
        }
        // A decor view that has not been laid out has size 0, and creating a bitmap from it would
        // fail. Such a screen gets only its texts printed.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The loop index in the name, as in 3-LoginActivity.png, keeps a screen seen twice
            // from overwriting its first image. The path is relative to the working directory.
            File png = new File("target/screens/" + n + "-" + name + ".png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  -> " + png.getPath());
        }
    }

    /**
     * The walk is pre-order: a matching group is added before its children, and the search goes on
     * inside it, so nested matches are collected as well.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, into);
            }
        }
    }
}
