/*
 * Names the columns of the questions table and the statistic table, shared by the queries and
 * table creation in QuestionDatabase.
 */
package data;

import android.provider.BaseColumns;

public class QuestionContract {

    public QuestionContract() {}

    /** Inner class that defines the table contents */
    public static abstract class Columns implements BaseColumns {
       
        public static final String QUESTION = "question";
        public static final String ANSWER1 = "answer1";
        public static final String ANSWER2 = "answer2";
        public static final String ANSWER3 = "answer3";
        public static final String ANSWER4 = "answer4";
        public static final String DIFFICULTY = "difficulty";
        public static final String TIMESTAMP = "timestamp";
          
        /**
         * Query projection; Question.fromCursor and mapIdsFromCursor read columns by name, so the
         * order here does not affect parsing.
         */
        public static final String[] PROJECTION={
	        QuestionContract.Columns._ID,
	        QuestionContract.Columns.QUESTION,
	        QuestionContract.Columns.ANSWER1,
	        QuestionContract.Columns.ANSWER2,
	        QuestionContract.Columns.ANSWER3,
	        QuestionContract.Columns.ANSWER4,
	        QuestionContract.Columns.DIFFICULTY,
	        QuestionContract.Columns.TIMESTAMP
        };
    }

	/**
	 * Columns of the versioned statistic table created in QuestionDatabase.onCreate, with _ID
	 * inherited from BaseColumns as the primary key.
	 */
	public static abstract class Statistic implements BaseColumns {
		public static final String MONEY = "money";
		public static final String TIMESTAMP = "timestamp";
	}
}
