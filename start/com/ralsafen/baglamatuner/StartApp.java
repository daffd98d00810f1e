package com.ralsafen.baglamatuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, and does the host's part: installs the Play
 * billing stand-in as the store, grants the microphone and feeds it a tone of -Dhz Hz (0 is
 * silence), launches MainActivity as the launcher would, lets the UI run for a moment, then prints
 * what the screen shows and writes a screenshot to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dhz=110
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.microphone(new float[]{Float.parseFloat(System.getProperty("hz", "110"))});
        TestHost.store();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            TestHost.idle(100);
        }

        System.out.println("Tuning:  " + TestHost.text(activity, R.id.textTitle));
        System.out.println("Courses: " + TestHost.text(activity, R.id.string1) + " "
                + TestHost.text(activity, R.id.string3) + " " + TestHost.text(activity, R.id.string4));
        String heard = TestHost.text(activity, R.id.textFrequency);
        System.out.println("Heard:   " + (heard.isEmpty() ? "nothing" : heard));
        System.out.println("Command: " + TestHost.text(activity, R.id.txtUserCommand));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:  " + png.getAbsolutePath());
    }
}
