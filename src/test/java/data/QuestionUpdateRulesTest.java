package data;

import static datasync.Sync.app;
import static datasync.Sync.q;
import static datasync.Sync.questions;
import static datasync.Sync.rows;
import static org.junit.Assert.assertEquals;

import app.core.SettingsHandler;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.millionair.quiz.game.StandInSetup;

/** The rules a question fetch rests on: the newest timestamp asks next, known ids update, new ids insert. */
@RunWith(RobolectricTestRunner.class)
public class QuestionUpdateRulesTest {

    @Rule
    public final StandInSetup standIn = new StandInSetup();

    @Test
    public void newestTimestampWhateverItsPlaceAndNextFetchAsksOnlyForNewer() {
        // The newer question is listed first, so the stored last query must be the largest
        // timestamp, not the last one in the list.
        standIn.server.setQuestions(questions(q(2001, "2019-03-01 00:00:00", 0), q(2002, "2019-01-01 00:00:00", 0)));
        assertEquals(2, new QuestionUpdater(app()).fetchQuestions().size());
        assertEquals("2019-03-01 00:00:00", new SettingsHandler(app()).getLastServerQuery());

        // 2002 now carries February, older than the stored 2019-03-01, while 2003 carries April;
        // only 2003 may come back and the last query must move to April.
        standIn.server.setQuestions(questions(q(2002, "2019-02-01 00:00:00", 0), q(2003, "2019-04-01 00:00:00", 0)));
        List<Question> next = new QuestionUpdater(app()).fetchQuestions();
        assertEquals(1, next.size());
        assertEquals(2003, next.get(0).id);
        assertEquals("2019-04-01 00:00:00", new SettingsHandler(app()).getLastServerQuery());
    }

    @Test
    public void knownIdIsUpdatedAndNewIdsInsertedAcrossBatches() {
        int before = rows();
        // Sixty questions in one answer cover a full batch of 50 and a second of 10.
        String[] sent = new String[60]; // more than one batch of 50
        sent[0] = q(1, "2019-01-01 00:00:00", 0);
        for (int i = 1; i < sent.length; i++) sent[i] = q(2000 + i, "2019-01-01 00:00:00", 0);
        standIn.server.setQuestions(questions(sent));
        new QuestionUpdater(app()).fetchQuestions();
        // Id 1 is already stored before the fetch, so 60 sent questions add only 59 rows; its text
        // Q1 shows it was updated, and Q2059 is the last of the second batch.
        assertEquals(before + 59, rows());
        QuestionDatabase db = new QuestionDatabase(app());
        assertEquals("Q1", db.getQuestionById(1).text);
        assertEquals("Q2059", db.getQuestionById(2059).text);
    }
}
