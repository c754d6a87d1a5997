/*
 * Starts the app through AppRun, prints every text under the main screen's decor view and saves a
 * screenshot to target/main-screen.png.
 */
package com.jalvinia;

import com.jalvinia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The README's start command: launcher → main screen, its texts printed and a screenshot. */
    @Test
    public void launcherOpensMainScreen() throws Exception {
        MainActivity main = AppRun.start();
        List<String> texts = new ArrayList<>();
        AppRun.texts(main.getWindow().getDecorView(), texts);
        System.out.println("main screen: " + texts);
        AppRun.screenshot(main, "target/main-screen.png");
        // The test passes only if one of the texts is 首页; the printout and image are not checked.
        assertTrue(texts.contains("首页"));
    }
}
