/*
 * Shows discount, rank and info text for the user in the local card record. onCreate takes
 * userIdText from that record, shows a progress dialog and starts dopdiscont. dopdiscont posts the
 * id on a background thread, reads the XML reply and stores three strings in fields. onPostExecute
 * then writes them into the three TextViews and dismisses the dialog.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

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

public class infodiscActivity extends Activity {
	TextView infoView = null;
	TextView discountView = null;
	TextView rankView = null;
    /**
     * Written by doInBackground and read by onPostExecute; they stay null until a responce element
     * is parsed.
     */
    String disc_info, disc_dis, disc_rank;
    carte card;
    int userId;
    ProgressDialog dialog;
    CarteDB cardDb = new CarteDB(this);
	String userIdText;
	String responseBody;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.info_discont);
        infoView = (TextView)findViewById(R.id.textView2);
        discountView = (TextView)findViewById(R.id.textView4);
        rankView = (TextView)findViewById(R.id.textView6);
        card = cardDb.getcarteWithPhone();
        userId = card.getIduser();
        userIdText = Integer. toString(userId);
        dialog = ProgressDialog.show(this, "", "Please wait for few seconds...", true);
    	dopdiscont();
    }
	/**
	 * Fetching and parsing run on a worker thread; only onPostExecute touches views, because
	 * AsyncTask runs it on the UI thread.
	 */
	private void dopdiscont() {
		new AsyncTask<Void, Integer, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				try { 
					HttpClient client = new DefaultHttpClient();  
					String postURL = "http://iph.pub.example/info_discont.php4";
					HttpPost post = new HttpPost(postURL); 

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				    params1.add(new BasicNameValuePair("id_user", userIdText));


					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1, "UTF-8");

					post.setEntity(ent);

					HttpResponse responsePOST = client.execute(post); 
					HttpEntity resEntity = responsePOST.getEntity();
					responseBody = EntityUtils.toString(resEntity);
					// The whole body is already held in responseBody, so the connection can be
					// shut down before parsing starts.
					client.getConnectionManager().shutdown();
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	                DocumentBuilder db = dbf.newDocumentBuilder();
	                InputSource is = new InputSource();
	                is.setCharacterStream(new StringReader(responseBody));
	                Document dom = db.parse(is); 
	                Element docRoot = dom.getDocumentElement();
	                docRoot.normalize();
	                // The tag name is matched exactly as spelled, responce included.
	                NodeList nl = dom.getElementsByTagName("responce");
	                if (nl != null && nl.getLength() > 0) {

	                	// Each pass overwrites the three fields, so with several responce elements
	                	// the last one wins. If one lacks discont, rank or info, the null item
	                	// throws, and the loop ends in the catch below. Fields already set in
	                	// earlier passes, or earlier in that pass, keep their values.
	                	for (int i = 0 ; i < nl.getLength(); i++) {
	                		Node node = nl.item(i);
	                		Element entry = (Element)node;
	                		Element kartdis = (Element)entry.getElementsByTagName("discont").item(0);
	                		Element kartrank = (Element)entry.getElementsByTagName("rank").item(0);
	                       	Element kart = (Element)entry.getElementsByTagName("info").item(0);
	                		disc_dis = kartdis.getFirstChild().getNodeValue();
	                		disc_rank = kartrank.getFirstChild().getNodeValue();
	                		disc_info = kart.getFirstChild().getNodeValue();			
	                	}
	                	}
			}
			catch (Exception e) { 
				e.printStackTrace(); 
				}
			return null;
			}
			@Override
			protected void onPostExecute(Void result){
				
				discountView.setText(disc_dis);
				rankView.setText(disc_rank);
				infoView.setText(disc_info);
 	            dialog.dismiss();
			}
			}.execute((Void[]) null);  
	}
}
