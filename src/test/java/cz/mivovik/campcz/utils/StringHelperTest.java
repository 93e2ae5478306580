/*
 * Checks that search text is lowercased and that each Czech and Slovak accented letter folds to
 * its plain letter.
 */
package cz.mivovik.campcz.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {

    @Test
    public void searchFoldsEveryCzechAndSlovakLetterToItsPlainLowerCase() {
        assertEquals("eescrzyaiuudtnoalro hrensko",
                StringHelper.prepareForSearch("ĚÉŠČŘŽÝÁÍÚŮĎŤŇÓÄĽŔÔ Hřensko"));
    }
}
