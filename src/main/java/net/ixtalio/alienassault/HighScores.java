package net.ixtalio.alienassault;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import net.ixtalio.api.IxtalioTools;

/**
 * Static high score table kept sorted ascending, lowest score at index 0, holding at most
 * MAX_HIGH_SCORES entries.
 */
public class HighScores
{
    private static Vector<Score> mScores = new Vector<Score>();
    public static final int MAX_HIGH_SCORES = 10;
    public static final String DEFAULT_FILENAME = "highscores";

    /**
     * Adds a score to the list if the score is high enough
     * 
     * @param name
     *            The name of the player
     * @param score
     *            The score to add to the list
     * @param accuracy
     *            The accuracy to add to the list
     * @return <code>true</code> if the score is high enough and was added,
     *         <code>false</code> if the score was not high enough to be added
     */
    public static boolean addScore(String name, int score, int accuracy)
    {
        boolean insertedScore = false;
        int loScore = getLowestScore();
        int loAcc = getLowestAccuracy();

        // check if the score is above the loScore
        // if the scores are equal, compare the accuracy
        // if the accuracy is not higher, the score can not
        // make the list
        if (mScores.size() != MAX_HIGH_SCORES
                || (score >= loScore && !(score == loScore && accuracy <= loAcc)))
        {
            // the score is high enough, so find where in the list to put it
            for (int i = 0; i < mScores.size(); i++)
            {
                Score s = mScores.elementAt(i);

                // scores are sorted lowest first
                // if the new score is lower than the current score or the
                // scores are equal and the accuracy is less
                if (score < s.score
                        || (score == s.score && accuracy <= s.accuracy))
                {
                    // the new score is lower so add it in the current position
                    mScores.insertElementAt(new Score(name, score, accuracy), i);
                    insertedScore = true;
                    break;
                }
            }

            if (!insertedScore)
                mScores.addElement(new Score(name, score, accuracy));

            // check if there are too many scores
            if (mScores.size() > MAX_HIGH_SCORES)
            {
                // remove the lowest score
                mScores.removeElementAt(0);
            }

            return true;
        }

        return false;
    }

    /**
     * Gets the lowest score
     * 
     * @return The lowest score
     */
    public static int getLowestScore()
    {
        // An empty table reports 0 for both lowest score and lowest accuracy.
        return (size() > 0) ? mScores.firstElement().score : 0;
    }

    /**
     * Get the lowest accuracy stored
     * 
     * @return The lowest accuracy stored
     */
    public static int getLowestAccuracy()
    {
        return (size() > 0) ? mScores.firstElement().accuracy : 0;
    }

    /**
     * Gets the size of the high score table
     * 
     * @return The size of the table
     */
    public static int size()
    {
        return mScores.size();
    }

    /**
     * Retrieves the name for the specified position
     * 
     * @param pos
     *            The position to retrieve
     * @return The name of the retrieved position or <code>null</code> if the
     *         position was a bad value
     */
    public static String getName(int pos)
    {
        String name = null;

        try
        {
            // An out-of-range position throws and is swallowed, so callers get null, or 0 from the
            // numeric getters.
            name = mScores.elementAt(pos).name;
        } catch (Exception e)
        {
        }

        return name;
    }

    /**
     * Retrieves the score for the specified position
     * 
     * @param pos
     *            The position to retrieve
     * @return The score of the retrieved position or 0 if the position was a bad
     *         value
     */
    public static int getScore(int pos)
    {
        int score = 0;

        try
        {
            score = mScores.elementAt(pos).score;
        } catch (Exception e)
        {
        }

        return score;

    }

    /**
     * Retrieves the accuracy for the specified position
     * 
     * @param pos
     *            The position to retrieve
     * @return The accuracy of the retrieved position or 0 if the position was a bad
     *         value
     */
    public static int getAccuracy(int pos)
    {
        int accuracy = 0;

        try
        {
            accuracy = mScores.elementAt(pos).accuracy;
        } catch (Exception e)
        {
        }

        return accuracy;
    }

    /**
     * Returns the high score table as a string
     * 
     * @return The High score table string
     */
    public static String toHighScoreString()
    {
        String table = "";
        for (int i = 0; i < mScores.size(); i++)
        {
            table += (i + 1) + ". " + mScores.elementAt(i).toString() + "\n";
        }

        return table;
    }

    /**
     * Saves the high score table to a file
     * 
     * @param context
     *            The application context
     * @param highScoreFile
     *            The filename to save to
     * @throws FileNotFoundException
     *             Thrown if the file specified is not found
     * @throws IOException
     *             Thrown if there is a problem reading the file due to invalid
     *             data
     */
    public static void save(Context context, String highScoreFile)
            throws FileNotFoundException, IOException
    {
        IxtalioTools.saveByteArrayToFile(context, highScoreFile, toByteArray());
    }

    /**
     * Loads the high scores from the file specified
     * 
     * @param context
     *            The application context
     * @param highScoreFile
     *            The filename to load from
     * @throws FileNotFoundException
     *             Thrown if the file specified is not found
     * @throws IOException
     *             Thrown if there is a problem reading the file due to invalid
     *             data
     */
    public static void load(Context context, String highScoreFile)
            throws FileNotFoundException, IOException
    {
        // load byte array
        byte[] data = IxtalioTools.loadByteArrayFromFile(context, highScoreFile);

        // set from byte array
        fromByteArray(data);
    }

    /**
     * Turns the current scores into a byte array
     * 
     * @return The Byte Representation of the scores
     */
    public static byte[] toByteArray()
    {
        Vector<Score> scores = mScores;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] byteArray = null;

        try
        {
            // write the number of entries to the stream
            dos.writeInt(scores.size());

            // write each entry to the stream
            for (int i = 0; i < scores.size(); i++)
            {
                Score s = scores.elementAt(i);
                dos.writeUTF(s.name);
                dos.writeInt(s.score);
                dos.writeInt(s.accuracy);
            }

            byteArray = baos.toByteArray();
        } catch (Exception e)
        {
        }

        return byteArray;
    }

    /**
     * Constructs the high score table from the specified byte array
     * 
     * @param byteArray
     *            The byte array to construct from
     */
    public static void fromByteArray(byte[] byteArray)
    {
        // A null array leaves the current table untouched.
        if (byteArray != null)
        {
            // remove all elements
            mScores.removeAllElements();

            // create the stream for reading
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                    byteArray));

            try
            {
                // read the number of scores
                int numScores = dis.readInt();

                // read the scores from file
                for (int i = 0; i < numScores; i++)
                {
                    // Argument evaluation is left to right, so the reads happen in the order name,
                    // score, accuracy, matching the writer.
                    mScores.addElement(new Score(dis.readUTF(), dis.readInt(),
                            dis.readInt()));
                }
            } catch (Exception e)
            {
                // Truncated or corrupt data leaves an empty table rather than a partial one.
                mScores.removeAllElements();
            }
        }
    }

    private static class Score
    {
        public String name;
        public int score;
        public int accuracy;

        public Score(String n, int s, int a)
        {
            name = n;
            score = s;
            accuracy = a;
        }

        public String toString()
        {
            return name + "  " + Integer.toString(score) + " Accuracy:"
                    + Integer.toString(accuracy) + "%";
        }
    }
}
