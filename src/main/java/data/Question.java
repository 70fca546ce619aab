package data;

import android.database.Cursor;

import de.bradelia.quiz.game.model.Answer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Question {
	/** id of this question */
	public final int id;
	/** Text of answer 1 */
	public final String answer1;
	/** Text of answer 2 */
	public final String answer2;
	/** Text of answer 3 */
	public final String answer3;
	/** Text of answer 4 */
	public final String answer4;
	/** Text of this question */
	public final String text;
	/** difficulty of this question */
	public final int difficulty;
	/** index of correct answer (1-4) */
	private final int correctAnswerIndex;
	/** timestamp of the question, used for checking the last updates */
	public final String timestamp;
	/** push flag of this question */
	public final int pushFlag;

	private List<Answer> excludedAnswers = new ArrayList<>();
	
	/**
	 * Constructor for a new question.
	 * @param id id of this question
	 * @param answer1 Text of answer 1
	 * @param answer2 Text of answer 2
	 * @param answer3 Text of answer 3
	 * @param answer4 Text of answer 4
	 * @param text Text of this question
	 * @param difficulty difficulty of this question
	 * @param correctAnswerIndex  index of correct answer (1-4)
	 * @param timestamp timestamp of the question, used for checking the last updates
	 * @param pushFlag push flag of this question
	 */
	public Question(int id, String answer1, String answer2, String answer3, String answer4, String text, int difficulty, int correctAnswerIndex, String timestamp, int pushFlag) 
	{
		this.id = id;
		this.answer1 = answer1;
		this.answer2 = answer2;
		this.answer3 = answer3;
		this.answer4 = answer4;
		this.text = text;
		this.difficulty = difficulty;
		this.correctAnswerIndex = correctAnswerIndex;
		this.timestamp = timestamp;
		this.pushFlag = pushFlag;
	}

	/**
	 * @return The correct answer.
	 */
	public Answer getCorrectAnswer()
	{
		return Answer.values()[correctAnswerIndex-1];
	}

	public Answer[] getAvailableAnswers()
	{
		List<Answer> allAnswers = new ArrayList<>(Arrays.asList(Answer.values()));
		allAnswers.remove(getCorrectAnswer());
		allAnswers.remove(Answer.Unknown);
		for (Answer excludedAnswer : excludedAnswers)
		{
			allAnswers.remove(excludedAnswer);
		}
		return allAnswers.toArray(new Answer[allAnswers.size()]);
	}

	public void excludeAnswers(List<Answer> answer)
	{
		excludedAnswers.addAll(answer);
	}

	public List<Answer> getExcludedAnswers()
	{
		return excludedAnswers;
	}

	/**
	 * @return a string representation of this question.
	 */
	@Override
	public String toString()
	{
		return "id:"+id + " - a1: "+answer1+" - a2: "+answer2+" - a3: "+answer3+" - a4: "+answer4+" - q: "+text+" - Diff:"+difficulty+" - CorrA:"+correctAnswerIndex +" - Ts:"+timestamp + " - Push:"+pushFlag;
	}

	/**
	 * removes the restriction that the answer no. 1 is always the correct answer
	 * @return a similar question, with randomized answers.
	 */
	public Question shuffled()
	{
		List<Integer> ran = new ArrayList<Integer>();

		for(int i=0;i<4;i++)
		{
			ran.add(i);
		}

		Collections.shuffle(ran);
		String[] s= {answer1,answer2,answer3,answer4};

		return new Question(id,s[ran.get(0)],s[ran.get(1)],s[ran.get(2)],s[ran.get(3)], text, difficulty, (ran.indexOf(0)+1), "", 0);
	}

	/**
	 * Generates an ArrayList of questions from a database query result.
	 * @param c The result cursor as read after a db query.
	 * @return an ArrayList of questions, contains all questions from the provided cursor
	 */
	public static ArrayList<Question> fromCursor(Cursor c)
	{
		 ArrayList<Question> questions=new ArrayList<Question>();
	     while(c.moveToNext()){
	    	 Question question = new Question(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("answer1")), c.getString(c.getColumnIndex("answer2")), c.getString(c.getColumnIndex("answer3")), c.getString(c.getColumnIndex("answer4")), c.getString(c.getColumnIndex("question")), c.getInt(c.getColumnIndex("difficulty")),1,c.getString(c.getColumnIndex("timestamp")),0);
	    	 questions.add(question);
	     }
	     return questions;
	}

	/**
	 * Generates a map of question id's mapped to id's from the cursor.
	 * @param c The database result cursor as read after a db query on the questions.
	 * @return a HashMap of question id's mapped to question id's from the cursor (the result of a db query).
	 */
	public static HashMap<Integer,Integer> mapIdsFromCursor(Cursor c)
	{
		HashMap<Integer, Integer> questions=new HashMap<Integer,Integer>();
		while(c.moveToNext()){
			questions.put(c.getInt(c.getColumnIndex("_id")),c.getInt(c.getColumnIndex("_id")));
		}
		return questions;
	}
}
