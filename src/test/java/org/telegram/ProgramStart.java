/*
 * Starts LaunchActivity under Robolectric with native graphics, lets the main looper run, then
 * reports the screen in two ways. It prints the class of the top fragment and every non-empty text
 * in the visible view tree, and it draws the decor view into a bitmap saved as a PNG. Nothing is
 * asserted, so the test fails only if startup, drawing or the file write throws.
 */
package org.telegram;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.ui.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The start: runs LaunchActivity, prints the texts on screen and writes target/program-start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Work posted to the main thread during setup must run before the texts are read and the
        // window is drawn, or both would show a half-built screen.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Program: " + activity.getActionBarLayout().getLastFragment().getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps transparency, and PNG
        // is lossless, so the quality argument of 100 does not change the output.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/program-start.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Window: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so the children of
        // hidden or gone containers never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
