/*
 * Checks the static HighScores table directly: its order (lowest score first, ties ranked by
 * accuracy), its cap of ten entries, and its byte format round trip, with each test starting from
 * an empty table.
 */
package net.ixtalio.alienassault;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class HighScoresTest
{
    @Before
    public void emptyTable()
    {
        HighScores.fromByteArray(new byte[4]);
    }

    /**
     * Drops score and accuracy from each line, so "1. Low  100 Accuracy:90%" becomes "1. Low" and
     * tests compare ranks and names.
     */
    private static String table()
    {
        return HighScores.toHighScoreString().replaceAll("  \\d+ Accuracy:\\d+%", "");
    }

    @Test
    public void scoresKeepLowestFirstAndTiesRankByAccuracy()
    {
        assertTrue(HighScores.addScore("Mid", 500, 50));
        assertTrue(HighScores.addScore("Low", 100, 90));
        assertTrue(HighScores.addScore("Sharp", 500, 70));
        assertTrue(HighScores.addScore("Blunt", 500, 30));
        assertTrue(HighScores.addScore("Top", 900, 10));
        // a full tie ranks below the score that was there first
        assertTrue(HighScores.addScore("Twin", 500, 50));
        assertEquals("1. Low\n2. Blunt\n3. Twin\n4. Mid\n5. Sharp\n6. Top\n", table());
        assertEquals("Top", HighScores.getName(HighScores.size() - 1));
        // Indexes past either end give null and 0.
        assertNull(HighScores.getName(6));
        assertEquals(0, HighScores.getScore(-1));
    }

    @Test
    public void aFullTableKeepsTenAndTakesOnlyScoresAboveItsLowest()
    {
        for (int i = 1; i <= 10; i++)
            assertTrue(HighScores.addScore("P" + i, i * 100, 50));
        // With 100 lowest, 50 is refused, and 100 at 40% ranks below P1's 50% so it is refused
        // too; 60% ranks above P1 and enters at index 0 as P1 drops out.
        assertFalse(HighScores.addScore("Under", 50, 100));
        assertFalse(HighScores.addScore("Sloppy", 100, 40));
        assertTrue(HighScores.addScore("Better", 100, 60));
        assertEquals(10, HighScores.size());
        assertEquals("Better", HighScores.getName(0));
        assertTrue(HighScores.addScore("Best", 2000, 1));
        assertEquals(10, HighScores.size());
        assertEquals(200, HighScores.getLowestScore());
        assertEquals("Best", HighScores.getName(9));
    }

    @Test
    public void byteFormatRoundTripsAndCorruptDataEmptiesTheTable()
    {
        HighScores.addScore("Ace", 700, 80);
        HighScores.addScore("Bob", 300, 20);
        byte[] saved = HighScores.toByteArray();
        HighScores.addScore("Cid", 900, 90);
        HighScores.fromByteArray(saved);
        assertEquals("1. Bob  300 Accuracy:20%\n2. Ace  700 Accuracy:80%\n",
                HighScores.toHighScoreString());

        // Null leaves the table as it was; data cut short by one byte empties it.
        HighScores.fromByteArray(null);
        assertEquals(2, HighScores.size());
        HighScores.fromByteArray(Arrays.copyOf(saved, saved.length - 1));
        assertEquals(0, HighScores.size());
    }
}
