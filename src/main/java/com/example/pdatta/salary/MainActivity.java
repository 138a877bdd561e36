/*
 * Fetches top headlines from five news sources with Volley, shows them in 25 fixed text views and
 * reads them aloud with TextToSpeech, toggled from a menu item. onCreate binds the views into
 * textViewList, creates the request queue, queues the five requests and then creates the speech
 * engine, whose onInit sets its voice. Each response appends up to five headlines at the shared
 * textViewCount cursor, so the sources appear in the order their responses arrive. onDestroy stops
 * speech and the queue.
 */
package com.example.pdatta.salary;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Sized for five sources times five headlines each; every slot is filled in onCreate before
     * any response handler can read it.
     */
    private TextView[] textViewList = new TextView[25];
    private TextToSpeech tts;
    private RequestQueue mQueue;
    private TextView mTextViewResult;
    /**
     * True means the next tap on the talk item starts speaking; false means the next tap stops it.
     */
    private boolean audioFlag = true;
    /**
     * Keeps the "Error" notice from being appended to the first view more than once, even across
     * several articles or sources.
     */
    private boolean errorFlag = false;
    /**
     * Cursor into textViewList: onCreate uses it to fill the array, and response handlers use it
     * as the next slot to write.
     */
    private int textViewCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate","onCreate Complate");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher_round);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.activity_main);
        Log.e("onCreate","set ContentView");
        // Each line stores one view and advances the cursor, so after the 25th line the cursor is
        // 25.
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result0);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result1);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result2);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result3);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result4);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result5);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result6);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result7);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result8);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result9);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result10);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result11);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result12);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result13);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result14);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result15);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result16);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result17);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result18);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result19);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result20);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result21);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result22);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result23);textViewCount++;
        textViewList[textViewCount]  = (TextView) findViewById(R.id.text_view_result24);textViewCount++;
        // Reset so that response handlers start writing at slot 0.
        textViewCount = 0;
        Log.e("Add textViewList","text_view_result added");
        mQueue = Volley.newRequestQueue(this);
        // The requests are only queued here; their handlers run later, after onCreate has
        // returned.
        jsonParse();
        tts = new TextToSpeech(this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The flag is not reset when speech ends on its own, so after it finishes, one tap only
        // calls stop and the following tap speaks again.
        if(id == R.id.talkButton) {
            if (audioFlag) {
                speakIt(textViewList[0]);
                audioFlag = false;
            }
            else{
                audioFlag = true;
                tts.stop();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void speakIt(View v){
        String text = "";
        // Joins the text of all 25 views with a blank line after each; empty views add only the
        // separator.
        for(int i=0;i < 25;i++){
            text = text + textViewList[i].getText().toString() + "\n\n";
        }
        // QUEUE_FLUSH drops any queued speech, so a new call restarts from the first headline.
        if(tts != null)
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
    @Override
    public void onInit(int status) {
        if(status == TextToSpeech.SUCCESS) {
            // A pitch of 0.9 is slightly below the engine's normal 1.0, and a rate of 1 is normal
            // speed.
            tts.setPitch(0.9f);
            tts.setSpeechRate(1f);
            int result = tts.setLanguage(Locale.ENGLISH);
            // Any result other than missing data or unsupported, including the available variants,
            // is logged as supported.
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
               Log.e("TTS", "The Language is supported.");
            }
            else {
               Log.e("TTS", "The Language is not supported.");
            }
        }
        else {
           Log.e("TTS", "Initilization Failed");
        }
    }

    @Override
    public void onDestroy() {
        // Stop then shutdown releases the speech engine; stopping the queue halts dispatch of
        // requests that are still pending.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        mQueue.stop();
        super.onDestroy();
    }
    private void jsonParse(){
        // The news server's address; the newsapi.url system property points it elsewhere.
        String api = System.getProperty("newsapi.url", "https://newsapi.org");
        // Each call queues one request; all five share the base address and differ only in the
        // source and in the label passed along.
        getNews(
                api + "/v2/top-headlines?sources=the-hindu&apiKey=YOUR_NEWSAPI_KEY",
                "The Hindu");
        getNews(
                api + "/v2/top-headlines?sources=the-telegraph&apiKey=YOUR_NEWSAPI_KEY",
                "The Telegraph");
        getNews(
                api + "/v2/top-headlines?sources=the-times-of-india&apiKey=YOUR_NEWSAPI_KEY",
                "Times Of India");
        getNews(
                api + "/v2/top-headlines?sources=cnbc&apiKey=YOUR_NEWSAPI_KEY",
                "CNBC");
        getNews(
                api + "/v2/top-headlines?sources=daily-mail&apiKey=YOUR_NEWSAPI_KEY",
                "Daily Mail");
        textViewCount = 0;
    }

    private void getNews(String url,String sourceName){
        // A GET with no body; the listener parses the "articles" array and the error listener
        // reports failures in the first view.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("articles");
                            // Reads exactly the first five articles; if the array holds fewer,
                            // getJSONObject throws and the catch below ends this source, keeping
                            // whatever was already appended.
                            for (int i = 0; i < 5;i++) {
                                JSONObject newsDetails = jsonArray.getJSONObject(i);
                                JSONObject source = newsDetails.getJSONObject("source");
                                // Only the Times of India suffix is stripped; titles from other
                                // sources keep theirs.
                                String title = newsDetails.getString("title").replace(" - Times of India","");
                                String source_name  = source.getString("name");
                                // An article titled "Error" takes no slot and instead shows the
                                // version notice once in the first view.
                                if("Error".equals(title)){
                                    if(!errorFlag) {
                                        textViewList[0].append("The application failed to initialize because the android version is below 4.0.3 \nUpgrade latest android version to enjoy talking news.");
                                        errorFlag = true;
                                    }
                                }
                                else {
                                    // Appends at the cursor and advances it; five sources with at
                                    // most five headlines each keep it at 25 or below, and each
                                    // response fills consecutive slots.
                                    textViewList[textViewCount].append(source_name + ": " + title);textViewCount++;
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure only ends this source's loop; the cursor stays where
                            // it was for the other responses.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage may be null, which the concatenation prints as "null"; the cursor is
                // not advanced, so later headlines still land at the current slot.
                textViewList[0].append("Error : "+error.getMessage()+"\n\n");
                error.printStackTrace();
            }
        });

        // Volley dispatches the request off the main thread and delivers both listeners back on
        // the main thread, so the handlers never touch the views or the cursor concurrently.
        mQueue.add(request);
    }
}
