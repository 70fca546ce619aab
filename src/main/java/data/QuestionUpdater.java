/*
 * Requests questions from the configured server, sending the stored last-server-query timestamp
 * Base64-encoded in the URL. It then decrypts the hex response with AesDecryptor, parses its
 * questions array as JSON and passes any results to QuestionDatabase.updateQuestions, which also
 * advances that timestamp. The request runs synchronously on the calling thread. An instance
 * serves one fetch, because fetchQuestions clears its context and settings before returning.
 */
package data;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.SettingsHandler;

public class QuestionUpdater {

	private SettingsHandler settings;
	private Context context;
		
	public QuestionUpdater(Context context)
	{
		this.context=context;
		settings=new SettingsHandler(context);
	}

	public ArrayList<Question> fetchQuestions()
	{
		log("Starting Settings Updater");
		long time=System.currentTimeMillis();
		ArrayList<Question> questions = new ArrayList<Question>();
		try
		{
			//the link to our update script on the server:
			String link=new SettingsHandler(context).getServerIp()+"phpScripts/get_new_questions_v8.php";
			//pass the timestamp of the last update
			link+="?ts="+encodeBase64(settings.getLastServerQuery());
			link+="&hl="+"ru";
			link+="&version=2";
			log("USING LINK: "+link);
			log("USING TIMESTAMP: "+settings.getLastServerQuery());
			URL oracle = new URL(link);
			URLConnection yc = oracle.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
		
			StringBuilder sb=new StringBuilder();
			String inputLine;
			while ((inputLine = in.readLine()) != null)
			{
				sb.append(inputLine);
			}
			in.close();
			AesDecryptor aes=new AesDecryptor();
			String s=new String(aes.decrypt(sb.toString()));
			JSONObject jObject = new JSONObject(s);
			JSONArray array = jObject.getJSONArray("questions");
			JSONObject obj;

			for (int k=0;k < array.length(); k++) 
			{
				obj =(JSONObject) array.get(k);
				// Each question is built with correct index 1, so the server's answer1 is taken as
				// the correct answer.
				Question q=new Question(obj.getInt("id"), obj.getString("answer1"), obj.getString("answer2"), obj.getString("answer3"), obj.getString("answer4"), obj.getString("question"), obj.getInt("difficulty"),1,obj.getString("timestamp"),obj.getInt("pushflag"));
				questions.add(q);
				log("doInBackground() - Received Question: "+q.toString());
			}
			//update the question database, if there were new questions
			if(questions.size()>0) {
				QuestionDatabase database = new QuestionDatabase(context);
				database.updateQuestions(questions);
			}
		} catch (Exception e) {
			log("doInBackground() - ERROR: "+e.toString());
			questions.clear(); // none was stored, so none may be pushed
			e.printStackTrace();
		}
		// With the fields cleared, a second call on this instance fails inside the try and returns
		// an empty list.
		context=null;
		settings=null;
		log("Server Query Ended, Time: "+(System.currentTimeMillis()-time));
		return questions;
	}
	
	private String encodeBase64(String text)
	{
		// URL_SAFE swaps + and / for - and _, and NO_WRAP omits line breaks, so the timestamp fits
		// in a query parameter; trailing = padding is kept.
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
	}

	private void log(String text)
    {
    	// logging is disabled
    }
}
