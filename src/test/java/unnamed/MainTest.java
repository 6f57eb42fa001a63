/*
 * Checks that starting the MIDlet shows a main menu List of four entries, with New game first and
 * High scores third.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class MainTest {

    @Test
    public void startShowsTheMainMenu() throws Exception {
        Phone.start();
        List menu = (List) Phone.current();
        assertEquals(4, menu.size());
        assertEquals("New game", menu.getString(0));
        assertEquals("High scores", menu.getString(2));
    }
}
