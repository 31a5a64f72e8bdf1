package net.ixtalio.alienassault;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class HighScoreTableActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // create the table layout holding the high scores
        TableLayout highScoreTable = new TableLayout(this);
        highScoreTable.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT,
                TableLayout.LayoutParams.FILL_PARENT));

        // make the 2nd and 3rd columns stretchable
        highScoreTable.setColumnStretchable(1, true);
        highScoreTable.setColumnStretchable(2, true);

        highScoreTable.setPadding(10, 10, 10, 10);

        // add every highscore to the table
        for (int i = HighScores.size() - 1, n = 0; i >= 0; i--, n++)
        {
            // create the table row
            TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.FILL_PARENT));

            // create the position text view
            TextView textView = new TextView(this);
            textView.setText(Integer.toString(n + 1) + ". ");

            // create the text view for the player name
            TextView nameTextView = new TextView(this);
            nameTextView.setText(HighScores.getName(i));

            // create the text view for the accuracy
            TextView accuracyTextView = new TextView(this);
            accuracyTextView.setGravity(Gravity.RIGHT);
            accuracyTextView.setText(Integer
                    .toString(HighScores.getAccuracy(i))
                    + "%");
            accuracyTextView.setPadding(15, 0, 0, 0);

            // create the text view for the score
            TextView scoreTextView = new TextView(this);
            scoreTextView.setGravity(Gravity.RIGHT);
            scoreTextView.setText(Integer.toString(HighScores.getScore(i)));

            // add views to the table row
            tableRow.addView(textView);
            tableRow.addView(nameTextView);
            tableRow.addView(scoreTextView);
            tableRow.addView(accuracyTextView);

            // add the table row to the table
            highScoreTable.addView(tableRow);
        }

        // set the view to draw the table
        setContentView(highScoreTable);
    }
}
