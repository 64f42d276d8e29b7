/*
 * Builds the launcher activity through its full startup, draws the whole window into a bitmap,
 * saves it as a PNG and checks that the keypad is shown. The NATIVE graphics mode makes drawing
 * produce real pixels. The root's width and height are already set because setup has run layout.
 */
package com.sec.android.app.popupcalculator;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the launcher activity at a phone size and writes its screen to
 * target/calculator.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CalculatorScreenshotTest {
    @Test
    public void startsAndDrawsItsScreen() throws Exception {
        Calculator activity = Robolectric.buildActivity(Calculator.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is missing.
        File file = new File("target/calculator.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        assertTrue(activity.findViewById(R.id.calc_keypad).isShown());
    }
}
