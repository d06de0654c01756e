/*
 * Checks that CcsHistoryList keeps at most ten searches, newest first. A repeated search string
 * moves to the front with its new query string instead of being added twice.
 */
package obroLin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CcsHistoryListTest {

    @Test
    public void newestFirstSameItemMovedToTheFrontTenAtMost() {
        CcsHistoryList history = new CcsHistoryList();
        // After s1 to s12 only the newest ten remain: s12 at index 0 down to s3 at index 9, with
        // s1 and s2 dropped.
        for (int i = 1; i <= 12; i++) {
            history.addSearch("s" + i, "&q=" + i);
        }
        assertEquals(10, history.noOfSearchesInHistory());
        assertEquals("s12", history.getSearchString(0));
        assertEquals("s3", history.getSearchString(9));

        // s5 moves from index 7 to the front, which gives s5, s12, … s6, s4, s3. The count stays
        // 10 and nothing is dropped.
        history.addSearch("s5", "&q=again");
        assertEquals(10, history.noOfSearchesInHistory());
        assertEquals("&q=again", history.getQueryString(0));
        assertEquals("s12", history.getSearchString(1));
        assertEquals("s4", history.getSearchString(8));
        assertEquals("s3", history.getSearchString(9));
    }
}
