/*
 * Walks every menu page in Walk.ROUTES from the launcher. Back from a page must open its parent,
 * and each button on a page must open a show screen (one with a listen view) whose Back leads to a
 * page listing the same label. The show screens reached must equal the class names read from
 * shows.tsv.
 */
package com.dallador.ad.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MenuWalkTest {

    @Test
    public void everyPageListsItsShowsAndEveryBackOpensAPageThatListsIt() {
        // Pages missing from this map must go back to MainActivity through getOrDefault; for
        // example, seventy goes back to MainActivity and sixty to sixtytwo.
        Map<String, String> parents = Map.of("sixty", "sixtytwo", "sixtythree", "sixtytwo",
                "eighty", "eightytwo", "eightythree", "eightytwo", "sixtytwo", "MainActivity",
                "eightytwo", "MainActivity");
        // The two decades that have sub-menus must lead straight back to MainActivity from their
        // page.
        for (String decade : new String[] {"1960s", "1980s"}) {
            assertEquals(MainActivity.class, Walk.back(Walk.tap(Walk.launch(), decade)).getClass());
        }
        TreeSet<String> reached = new TreeSet<>();
        for (String page : Walk.ROUTES.keySet()) {
            Activity menu = Walk.toPage(page);
            assertEquals(page, parents.getOrDefault(page, "MainActivity"), Walk.back(menu).getLocalClassName());

            // Each tap finishes the screen it leaves, so the page is opened afresh to read its
            // labels and again for every label.
            List<String> labels = Walk.labels(Walk.toPage(page));
            for (String label : labels) {
                Activity show = Walk.tap(Walk.toPage(page), label);
                assertTrue(page + ": " + label + " opens " + show.getLocalClassName(),
                        show.findViewById(R.id.listen) != null);
                reached.add(show.getLocalClassName());
                Activity backTo = Walk.back(show);
                assertTrue(show.getLocalClassName() + "'s Back opens " + backTo.getLocalClassName()
                        + ", which does not list " + label, Walk.labels(backTo).contains(label));
            }
        }
        TreeSet<String> all = new TreeSet<>();
        for (String[] show : Walk.shows()) {
            all.add(show[0]);
        }
        assertEquals(all, reached);
    }
}
