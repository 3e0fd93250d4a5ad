/*
 * Shows the signed-in user's match history in a list. onCreate reads the user id and other values
 * from the local card record, shows a blocking progress dialog, and calls ReadHistory. ReadHistory
 * posts the id to a server on a background thread and parses the XML reply into infohistory items.
 * Back on the UI thread it dismisses the dialog and appends the items to matches, the list behind
 * historyAdapter. The ListView then redraws with one row per item, using infohistory.toString().
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class historyparie extends Activity {
	ListView history;
	carte card;
	CarteDB cardDb = new CarteDB(this);
	Long cardReduction;
	String cardReductionText;
	int userId;
	int verified;
	String nameText;
	String team1Name, team2Name, firstScore, secondScore, comment, result;
	String responseBody;
	String userIdText, idText;
	String commentText;
	ProgressDialog dialog;
    /**
     * Backing list of historyAdapter; it is changed only in onPostExecute, on the UI thread, and
     * each change is followed by notifyDataSetChanged.
     */
    ArrayList<infohistory> matches = new ArrayList<infohistory>();
	ArrayAdapter<infohistory> historyAdapter;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTheme(R.style.design);
        setContentView(R.layout.pariehistoire);
        history = (ListView)findViewById(R.id.listView1);
        history.setSelector(R.drawable.news_touch);
        history.setScrollingCacheEnabled(false);
        historyAdapter = new ArrayAdapter<infohistory>(this, android.R.layout.simple_list_item_1, matches);
		history.setAdapter(historyAdapter);

        card = cardDb.getcarteWithPhone();
        userId = card.getIduser();
        card = cardDb.getcarteWithPhone();
        verified = card.getverif();
        cardReductionText = card.getcart_reduction();
        // Long.parseLong throws NumberFormatException here if the stored reduction text is not a
        // plain integer, before the dialog or the request starts.
        cardReduction = Long. parseLong(cardReductionText);
        userIdText = Integer. toString(userId);
        // The dialog stays up until onPostExecute in ReadHistory dismisses it, which happens
        // whether the request succeeded or failed.
        dialog = ProgressDialog.show(this, "", "Please wait for few seconds...", true);
        ReadHistory();
        }
	public void ReadHistory(){
		new AsyncTask<Void, Integer, Void>(){
			// Filled only by doInBackground; AsyncTask runs onPostExecute after doInBackground
			// returns, so the list is complete when it is copied into matches.
			ArrayList<infohistory> loaded = new ArrayList<infohistory>(); // handed to the list on the UI thread
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpClient client = new DefaultHttpClient();  
					String postURL = "http://iph.pub.example/hst_line.php4";
					HttpPost post = new HttpPost(postURL); 
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				    // The request carries this single form field, the user id as decimal text; for
				    // example, id 42 is sent as id_user=42.
				    params1.add(new BasicNameValuePair("id_user", userIdText));
					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1, "UTF-8");
					post.setEntity(ent);
					HttpResponse responsePOST = client.execute(post); 
					HttpEntity resEntity = responsePOST.getEntity();
					responseBody = EntityUtils.toString(resEntity);
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	                DocumentBuilder db = dbf.newDocumentBuilder();
	                InputSource is = new InputSource();
	                is.setCharacterStream(new StringReader(responseBody));
	                Document dom = db.parse(is); 
	                Element docRoot = dom.getDocumentElement();
	                docRoot.normalize();
	                // Collects every line element at any depth of the reply; each one becomes one
	                // history row.
	                NodeList nl = dom.getElementsByTagName("line");
	                if (nl != null && nl.getLength() > 0) {
	                	for (int i = 0 ; i < nl.getLength(); i++) {
	                		// A line may lack one of the six children, so item(0) is null and the
	                		// call on it throws, or a child may be empty and have no first child.
	                		// This per-entry try skips only that line, and the loop goes on with
	                		// the next.
	                		try {
	                			Node node = nl.item(i);
	                			Element entry = (Element)node;
	                			Element t1 = (Element)entry.getElementsByTagName("team1").item(0);
	                			Element f1 = (Element)entry.getElementsByTagName("f1").item(0);
	                			Element t2 = (Element)entry.getElementsByTagName("team2").item(0);
	                			Element f2 = (Element)entry.getElementsByTagName("f2").item(0);
	                			Element cm = (Element)entry.getElementsByTagName("comm").item(0);
	                			Element res = (Element)entry.getElementsByTagName("result").item(0);
				                Thread.sleep(500);
	                			team1Name = t1.getFirstChild().getNodeValue();
	                			firstScore = f1.getFirstChild().getNodeValue();
	                			team2Name = t2.getFirstChild().getNodeValue();
	                			secondScore = f2.getFirstChild().getNodeValue();
	                			if (!cm.hasChildNodes()) { // an event may have no comment
	                				comment = "";
	                			} else {
	                				comment = cm.getFirstChild().getNodeValue();
	                			}
	                			result = res.getFirstChild().getNodeValue();
	                			// Arguments follow the constructor's order of team1, f1, team2,
	                			// f2, comment, result, so toString shows, for example, "A  2  B 1"
	                			// on its first line.
	                			infohistory historyItem = new infohistory(team1Name, firstScore, team2Name, secondScore, comment, result);
	                			loaded.add(historyItem);
	                		}
	                		catch (Exception e){
	                			System.out.println("empty");
	                		}
	                	}	
				  }
				}
				catch (Exception m) { 
					System.out.println("error try");
					m.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result){
 	            dialog.dismiss();
 	            matches.addAll(loaded);
 	            historyAdapter.notifyDataSetChanged();
			}
			}.execute((Void[]) null);
	}
	}
