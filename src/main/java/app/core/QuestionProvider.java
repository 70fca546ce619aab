/*
 * Serves questions from the local question database, either drawn at random for a difficulty or
 * looked up by id, and returns null from both whenever database setup reported an error.
 */
package app.core;

import android.content.Context;

import data.Difficulty;
import data.Question;
import data.QuestionDatabase;

public class QuestionProvider {

    private QuestionDatabase database;

    public QuestionProvider(Context context)
    {
		database=new QuestionDatabase(context);
    }
       
    public Question getRandomQuestion(Difficulty difficulty)
    {
		if(database.hasError()) return null;
		return database.pickRandomQuestion(difficulty);
    }
    

    public Question getQuestionById(int id)
    {
		if(database.hasError()) return null;
		return database.getQuestionById(id);
    }
}
