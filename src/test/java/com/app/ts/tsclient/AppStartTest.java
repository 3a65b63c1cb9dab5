/*
 * Drives the app from its manifest launcher through the language chooser and checks that a second
 * launch skips it. launchSplash starts whatever activity the package manager names as launcher,
 * advances the main looper five seconds so the splash's delayed start can fire, and returns the
 * intent that fires.
 */
package com.app.ts.tsclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.app.ts.tsclient.activities.ChooseTheLanguage;
import com.app.ts.tsclient.activities.SignIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command: launches the manifest's launcher activity, lets the splash run out
 * and reports the screen it opens.
 */
public class AppStartTest extends AppTest {

    @SuppressWarnings("unchecked")
    static Intent launchSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is known only as a class name, so it is loaded by reflection; the cast is
        // unchecked because Class.forName returns Class<?>.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = start(launcher, launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started: " + launcher.getSimpleName() + " -> " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void splashOpensTheLanguageChooserFirstThenSignIn() throws Exception {
        Intent chooser = launchSplash();
        assertEquals(ChooseTheLanguage.class.getName(), chooser.getComponent().getClassName());

        Activity choose = start(ChooseTheLanguage.class, chooser);
        click(root(choose), R.id.checkbox);
        click(root(choose), R.id.languageFR);
        started(choose, SignIn.class);

        // Still within the same test, so the language choice made above survives and the new
        // launch goes straight to SignIn.
        assertEquals(SignIn.class.getName(), launchSplash().getComponent().getClassName());
    }
}
