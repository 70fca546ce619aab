/*
 * Keeps the local SQLite question store: construction copies a bundled database file from raw
 * resources into the app's database folder when none exists, and the instance then serves random
 * or id-based reads and merges server updates. The path and the error flag are static and shared
 * by all instances. pickRandomQuestion keeps, per difficulty, a list of recently drawn positions
 * in the default shared preferences to avoid quick repeats, and updateQuestions advances the
 * last-server-query timestamp held by SettingsHandler.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import app.core.SettingsHandler;
import ru.millionair.quiz.game.R;

public class QuestionDatabase extends SQLiteOpenHelper {
        
	private Context context;
	/**
	 * Every instance shares the folder computed by the latest constructor; isDatabaseCreated and
	 * copyDatabaseFromRaw build the file path from it.
	 */
	private static String databasePath = "";
	private static final String DATABASEVERSION="v8";
	private static final String DATABASE_TABLE = "questions";
	private static final String STATISTICS_TABLE = "statistic_"+DATABASEVERSION;
	private static final String DATABASE_NAME = "questions_"+DATABASEVERSION+".db";
	private static final int DATABASE_VERSION = 2;
	/**
	 * Only ever set to true in this class, so after one failed copy hasError reports true for
	 * every later instance in the process.
	 */
	private static boolean hasError = false;	
	
	public QuestionDatabase(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);


    	this.context=context;
    	// Path to the app's database folder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            databasePath = context.getApplicationInfo().dataDir + "/databases/";
        }
        else
        {
            databasePath = "/data/data/" + context.getPackageName() + "/databases/";
        }
		// The bundled file must be in place before any query; an IOException here is not rethrown
		// but recorded in hasError, which QuestionProvider checks.
		try {        
			createDatabaseIfMissing();
		} catch (IOException e) {
			hasError=true;
			log("onCreate(SQLiteDatabase db) - ERROR!");
		}
	}
	
    public boolean hasError()
    {
    	return hasError;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        log("onCreate");
        db.execSQL("CREATE TABLE IF NOT EXISTS "+STATISTICS_TABLE+" (" +
                QuestionContract.Columns._ID + " INTEGER PRIMARY KEY," +
                QuestionContract.Statistic.MONEY + " INTEGER," +
                QuestionContract.Statistic.TIMESTAMP + " TIMESTAMP"+
                " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        onCreate(db);
    }
	   
	    
	private void createDatabaseIfMissing() throws IOException{
    	if(!isDatabaseCreated())
    	{
        	//By calling this method an empty database will be created into the default system path
	    	log("Starting DB creation");
	    	long time=System.currentTimeMillis();
        	// Opening the helper makes SQLite create the databases folder and an empty file
        	// (running onCreate), so copyDatabaseFromRaw has a directory to write into; the helper
        	// is closed before the copy replaces the file.
        	this.getReadableDatabase();
        	this.close();
        	try 
        	{
        		SettingsHandler settings=new SettingsHandler(context);
        		// The timestamp is reset whenever the file is recopied, so the next server query
        		// starts from the default rather than from a timestamp left by a previous copy.
        		settings.resetLastServerQuery();
        		copyDatabaseFromRaw();        		
        	} 
        	catch (IOException e) 
        	{
        		throw new IOException("ErrorCopyingDataBase", e);
        	}    	
        	log("DB Created");
        	log("time needed for DB Creation: "+(System.currentTimeMillis()-time));
    	}
	}
	
	//checks if the database has already been created
    private boolean isDatabaseCreated() {
		File file = new File(databasePath+DATABASE_NAME);
		log("isDBAlreadyCreated(): "+file.exists());
		return file.exists();
	}
    
	//copies the supplied database from raw recources to the default system database
	private void copyDatabaseFromRaw() throws IOException{
	    //Open your local db as the input stream
	    InputStream myInput = context.getResources().openRawResource(R.raw.questions_v2);

	    // Path to the just created empty db
	    String outFileName = databasePath + DATABASE_NAME;

	    //Open the empty db as the output stream
	    OutputStream myOutput = new FileOutputStream(outFileName);

	    //transfer bytes from the inputfile to the outputfile
	    byte[] buffer = new byte[1024];
	    int length;
	    while ((length = myInput.read(buffer))>0) {
	        myOutput.write(buffer, 0, length);
	    }

	    //Close the streams
	    myOutput.flush();
	    myOutput.close();
	    myInput.close();
	}    
	
	public boolean updateQuestions(ArrayList<Question> questions) {
		boolean suc=false;
		try
		{
			//Open a writable database to insert data
			SQLiteDatabase database = getWritableDatabase();
			SettingsHandler settings=new SettingsHandler(context);
			String lastQuery=settings.getLastServerQuery();

			Cursor c = database.query(DATABASE_TABLE, QuestionContract.Columns.PROJECTION, null, null, null, null, null);
			// Ids already in the table decide between insert and update for each question, so a
			// server question whose id exists replaces that row's text, answers and difficulty.
			HashMap<Integer,Integer> existingIds=Question.mapIdsFromCursor(c);
			c.close();
			log("Questions received, starting updating DB");
			long time=System.currentTimeMillis();
			// globalTs tracks the lexicographically largest timestamp seen, starting from the
			// stored one, and is written back only if it grew, so an older server timestamp never
			// moves the stored value back.
			String globalTs=lastQuery;
			// cnt is -1 while no transaction is open; the first question of a batch opens one and
			// sets cnt to 0, then each question increments it.
			int cnt=-1;
			int inserted=0, updated=0;
			for(Question q:questions)
			{
				if(cnt==-1){
					database.beginTransaction();
					cnt=0;
				}
				cnt++;
				//test if the current question is newer than the stored latest update timestamp
				if(globalTs.compareTo(q.timestamp)<0) globalTs=q.timestamp;

				ContentValues values = new ContentValues();
				values.put(QuestionContract.Columns._ID, q.id);
				values.put(QuestionContract.Columns.ANSWER1, q.answer1);
				values.put(QuestionContract.Columns.ANSWER2, q.answer2);
				values.put(QuestionContract.Columns.ANSWER3, q.answer3);
				values.put(QuestionContract.Columns.ANSWER4, q.answer4);
				values.put(QuestionContract.Columns.QUESTION, q.text);
				values.put(QuestionContract.Columns.DIFFICULTY, q.difficulty);
				if(!existingIds.containsKey(q.id))
				{//new question arrived, insert it.
					database.insert(DATABASE_TABLE, "question", values);
					inserted++;
				}
				else
				{//update existing question instead
					database.update(DATABASE_TABLE, values, QuestionContract.Columns._ID+"="+q.id, null);
					updated++;
				}
				//commit the transaction after every 50 questions
				if(cnt==50) {
					database.setTransactionSuccessful();
					database.endTransaction();
					Thread.sleep(50);
					cnt = -1;//start the transaction process again
				}
			}
			// For 120 questions, two batches of 50 are committed inside the loop and cnt ends at
			// 20, so this commits the last 20; for exactly 100, cnt is -1 and nothing is left
			// open.
			if(cnt!=-1) {//close the last transaction, if not done yet.
				database.setTransactionSuccessful();
				database.endTransaction();
			}
			//store the latest timestamp for next update query
			if(globalTs.compareTo(lastQuery)>0) settings.setLastServerQuery(globalTs);
			database.close();
			suc=true;
			//enable the information panel after next start of the game:
			settings.enablePanel();

			log("QUESTIONS UPDATED: " + "NEW:" + inserted + " UPDATED: " + updated);
			log("Time (ms) needed for question insertion: " + (System.currentTimeMillis() - time));
			suc = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return suc;
	}
	
	public Question pickRandomQuestion(Difficulty difficulty)
	{
		String sel=QuestionContract.Columns.DIFFICULTY+"="+difficulty.getValue();
		ArrayList<Question> questions;
		Question question;
		int i;
		try
		{
			final SQLiteDatabase database = getReadableDatabase();
			Cursor c=database.query(DATABASE_TABLE, QuestionContract.Columns.PROJECTION, sel, null, null, null, QuestionContract.Columns._ID+" ASC");
			questions=Question.fromCursor(c);
			c.close();			
			database.close();
			
			// Integer arithmetic rounds down: 20 questions give 14, so a drawn position can recur
			// only after 14 other draws; a single question gives 0, and the list is emptied after
			// each draw.
			final int minReshow=questions.size()*7/10;//a question is not shown again before this many others of its difficulty
			//load old questions:
			ArrayList<Integer> used=loadUsedIds(difficulty);	
			Random r;
			// Entries in the recent list are positions in the id-sorted result, not question ids;
			// the loop redraws until it hits a position absent from that list.
			do
			{
				r=new Random();
				i=r.nextInt(questions.size());
			} while(used.contains(i));
			used.add(i);
			while(used.size()>minReshow) 
			{
				used.remove(0);
			}
			
			//store the new list of questions
			this.saveUsedIds(used, difficulty);
		}
		catch(Exception e)
		{
			// An empty result makes nextInt(0) throw, and unparsable stored positions throw too;
			// either way a fixed built-in question is returned and the database file is deleted
			// and copied again from raw resources.
			question = new Question(0,"Casanova","Cabanossi","Casablanca","Caballero", "Wie nennt man einen Frauenhelden?",0,1 ,"", 0);
			//try to delete the old Database:
			try {
				context.deleteDatabase(DATABASE_NAME);
				createDatabaseIfMissing();
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
			return question;
		}
		question= questions.get(i);
		return question;
	}
	private ArrayList<Integer> loadUsedIds(Difficulty difficulty)
	{
		
		long t=System.currentTimeMillis();
		ArrayList<Integer> ret=new ArrayList<Integer>();
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
		// Positions are stored per difficulty under "qsn2" plus the level, separated by dashes, so
		// "3-17-5" loads as [3, 17, 5]; an unset key yields an empty list because the single empty
		// piece is skipped.
		String st=sp.getString("qsn2"+difficulty.getValue(), "");
		String[] sA=st.split("-");
		for(String s:sA)
		{
			if(!s.equals(""))
				ret.add(Integer.parseInt(s));
		}
		log("loaded used questions, time: "+(System.currentTimeMillis()-t)+" ID's: "+st);
		return ret;
	}
	private void saveUsedIds(ArrayList<Integer> ids, Difficulty difficulty)
	{
		long t=System.currentTimeMillis();
		String st="";
		int cnt=0;
		for(int id:ids)
		{
			cnt++;
			st+=id;
			if(cnt<ids.size()) st+="-";
		}
		log("saved used questions: "+st);
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit=sp.edit();
		edit.putString("qsn2"+difficulty.getValue(), st);
		edit.apply();
	}
	
	public Question getQuestionById(int id)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sel=QuestionContract.Columns._ID+"="+id;
		Cursor c=db.query(DATABASE_TABLE, QuestionContract.Columns.PROJECTION, sel, null, null, null, null);
		Question q=null;
		try{
			// An id with no row leaves the list empty, so get(0) throws and the fallback below
			// loads the row with _id 1; if that also fails, null is returned.
			q=Question.fromCursor(c).get(0);
			c.close();			
			db.close();
		}
		catch(Exception e)
		{
			c.close();
			c=db.query(DATABASE_TABLE, QuestionContract.Columns.PROJECTION, QuestionContract.Columns._ID+"=1", null, null, null, null);
			try{
				q=Question.fromCursor(c).get(0);
				c.close();			
				db.close();
			}
			catch(Exception e1)
			{
			
			}
		}
		return q;
	}

    @SuppressWarnings("unused")
	private void log(String text)
    {
    	// logging is disabled
    }
}
