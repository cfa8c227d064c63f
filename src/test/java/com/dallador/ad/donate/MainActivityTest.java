/*
 * Checks, through Walk, that the launcher entry opens MainActivity, that each decade button shows
 * its label, and that clicking the 1970s M-Z button hands over to the seventythree screen.
 */
package com.dallador.ad.donate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheDecadesAndOpensTheMenuClicked() {
        Activity main = Walk.launch();
        assertEquals(MainActivity.class, main.getClass());
        // Each pair is a button's id name and the text that button must show.
        String[][] decades = {{"fifties", "1950s A-L"}, {"fiftiesthree", "1950s M-Z"}, {"sixtytwo", "1960s"},
                {"seventy", "1970s A-L"}, {"seventythree", "1970s M-Z"}, {"eightytwo", "1980s"},
                {"ninety", "1990s A-L"}, {"ninetythree", "1990s M-Z"}, {"twothou", "2000s A-L"},
                {"twothouthree", "2000s M-Z"}, {"today", "Today A-L"}, {"todaythree", "Today M-Z"}};
        for (String[] decade : decades) {
            assertEquals(decade[1], ((Button) Walk.view(main, decade[0])).getText().toString());
        }
        // clickThrough also asserts that MainActivity is finishing as the next screen opens.
        assertEquals(seventythree.class, Walk.clickThrough(main, "seventythree").getClass());
    }
}
