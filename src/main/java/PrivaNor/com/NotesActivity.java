/*
 * Lists the user's orders returned by the server. onCreate reads the stored card, shows a progress
 * dialog and starts two background tasks. ReadResto fills restohas with id-to-name pairs from the
 * feed. order_rating posts the user id, turns each returned item into a notes entry, then adds the
 * batch to the adapter on the UI thread and dismisses the dialog. notesaction opens
 * NotesClientsActivity for one order, passing the order and bar as extras.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NotesActivity extends Activity {
	/**
	 * Draws each notes entry with the platform's one-line row layout, which shows its toString
	 * text.
	 */
	ArrayAdapter<notes> notesAdapter;
	ListView notesListView;
	int userId;
	int verifCode;
	ProgressDialog dialog;
	/**
	 * Scratch fields overwritten per parsed item, so after a task they hold the last item's
	 * values.
	 */
	String restoIdText, restoName, barName , barId,responseBody,userIdText,date;
	String  orderNumber, sum;
	ListItemNote itemClickListener ;
	 ArrayList<notes> notes = new ArrayList<notes>();
	carte card;
	CarteDB cardDatabase = new CarteDB(this);
	/**
	 * Filled by ReadResto on one worker thread and read by order_rating on another; Hashtable
	 * synchronizes each single call.
	 */
	Hashtable<Integer, String> restohas = new Hashtable<Integer, String>();
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	      //--------------- set the screen in portrait mode (vertical)----
	         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	         setTheme(R.style.design);
	         setContentView(R.layout.notes);
	         notesListView = (ListView) this.findViewById(R.id.listView1);
	         notesListView.setSelector(R.drawable.news_touch);
				itemClickListener = new ListItemNote (notesListView,this);
				int layoutID = android.R.layout.simple_list_item_1; 
		        notesAdapter = new ArrayAdapter<notes>(this,
		        layoutID, notes);
		        notesListView.setAdapter(notesAdapter);
		        notesListView.setOnItemClickListener(itemClickListener);
		        notesListView.setScrollingCacheEnabled(false);
		         // The card record must exist: getIduser is called on the result with no null
		         // check.
		         card = cardDatabase.getcarteWithPhone();
				 userId = card.getIduser();
				 userIdText = Integer.toString(userId);
				verifCode = card.getverif();
				// Only the onPostExecute of order_rating dismisses this dialog.
				dialog = ProgressDialog.show(NotesActivity.this, "", 
		                    "Please wait for few seconds...", true);
				// Both tasks start back to back and nothing orders them, so bar names may be
				// looked up before the feed has been read.
				ReadResto();
				order_rating();
		        
	     }//endcreate
	 
	 /**
	  * Passes the order and bar id under the extra keys "order" and "bar"; the target activity
	  * must read those same keys.
	  */
	 public void notesaction(final String orderName, String barid)
		{
			
			Intent refresh = new Intent(getApplicationContext(), NotesClientsActivity.class);
			refresh.putExtra("order", orderName);
			refresh.putExtra("bar", barid);
			startActivity(refresh);
		}
	public void order_rating () 
	{
	new AsyncTask<Void, Integer, Void>() {
		// Filled on the worker thread and merged into notes in onPostExecute, so the adapter's
		// list is changed only on the UI thread.
		ArrayList<notes> loaded = new ArrayList<notes>(); // handed to the list on the UI thread
		
		@Override
		protected Void doInBackground(Void... params) { 
		
			try{
				
		         HttpClient client = new DefaultHttpClient();
		         String postURL = "http://api.example/newrank.php4";
		         HttpPost post = new HttpPost(postURL); 
		         List<NameValuePair> params1 = new ArrayList<NameValuePair>();   
		         			
		         // The only form field sent; userIdText is set in onCreate before this task
		         // starts.
		         params1.add(new BasicNameValuePair("id_user", userIdText));
		         UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);
		         
		         post.setEntity(ent);
		         HttpResponse responsePOST = client.execute(post);  
		         HttpEntity resEntity = responsePOST.getEntity();  
		         
		         	
		           responseBody = EntityUtils.toString(resEntity);
		           		
		         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		         DocumentBuilder db = dbf.newDocumentBuilder();
		         InputSource is = new InputSource();
		            is.setCharacterStream(new StringReader(responseBody));
		            
		           Document doc = db.parse(is); 
		            // Merges adjacent text nodes so item(0) below holds the whole value.
		            doc.getDocumentElement().normalize();
		            NodeList nodes = doc.getElementsByTagName("item");
		            if(nodes != null && nodes.getLength()>0){
		            	 for (int i = 0; i < nodes.getLength(); i++) {
		            		 try{    
		            		 Node node = nodes.item(i);
		            		 Element fstElmnt = (Element) node;
		            		 
		            		 // Each item needs order, summa, stamp and id children; a missing one
		            		 // gives null and throws inside the per-item try, which skips that
		            		 // item.
		            		 Element order_nbrSElmnt = (Element) fstElmnt.getElementsByTagName("order").item(0);
		            		 Element sumSElmnt = (Element) fstElmnt.getElementsByTagName("summa").item(0);
		            		 Element timeSElt = (Element) fstElmnt.getElementsByTagName("stamp").item(0);
		            		 Element barSElmnt = (Element) fstElmnt.getElementsByTagName("id").item(0);
		            		 
		            		
		          
		            		 // A 500 ms pause per item on the worker, so 6 items add about 3 s
		            		 // before the list fills.
		            		 Thread.sleep(500);
		            		 NodeList orderNbr = order_nbrSElmnt.getChildNodes();
		            		 orderNumber = orderNbr.item(0).getNodeValue();  
		            		 NodeList summa = sumSElmnt.getChildNodes();
		            		 sum = summa.item(0).getNodeValue();
		            		 NodeList timer = timeSElt.getChildNodes();
		            		 String time = timer.item(0).getNodeValue();
		            		 // Seconds scaled to milliseconds, for example "60" becomes 60000 ms,
		            		 // then shown as two-digit day, month and year with 24-hour time.
		            		 Date daj = new Date(Long.parseLong(time)*1000);
		            		 date = new SimpleDateFormat("dd-MM-yy HH:mm").format(daj);
		            		 NodeList bar = barSElmnt.getChildNodes();
		            		 barId=bar.item(0).getNodeValue();
		            		 
		            		 
		            		 // The same lookup repeats once per map entry. With an empty map it
		            		 // never runs, and barName keeps the previous item's value, or null
		            		 // for the first item.
		            		 for (int ii = 0; ii < restohas.size(); ii++) {
		            			 // récuperer un à un les hashmap d'id restaurants.
		            			 int key = Integer.parseInt(barId);
		            			 barName = restohas.get(key);
			                 }
		            		 
		            		 
		            		// Both the resolved name and the raw bar id go into the entry.
		            		notes note = new notes(orderNumber, sum, date, barName,barId); 
		
		            		 loaded.add(note);
		            		 
		            		 
		            		 }catch(Exception e){
		            		 // A bad item is dropped and the loop continues with the next.
		            		 System.out.println("empty");
		            		 continue;
		            		 }
		                  }         
		            }
		           
		         }
		         catch(Exception m)
		         {
		        	 // A connection, HTTP or parse failure leaves loaded empty; onPostExecute
		        	 // still runs.
		        	 System.out.println("error try");
		        	 m.printStackTrace();
		        	 }
				return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs after both success and failure, so the progress dialog always closes.
			dialog.dismiss();
			notes.addAll(loaded);
			notesAdapter.notifyDataSetChanged();
		
		}
	}.execute((Void[]) null);
		
	}
	 //----------------------------------------restaurants list from the feed--------------------------------
	private void ReadResto() {
		// Unlike the list screen's version, a failure here shows no dialog; restohas simply stays
		// empty or partly filled.
		new AsyncTask<Void, Integer, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				Integer i = 0;
				     try{
				     		
				             Log.d("error","doc="+R.string.feed1);
				     		 String feedUrl = getString(R.string.feed1);
				     		 Log.d("error","doc="+feedUrl);
				     		 URLConnection feedUrlconnection = new URL(feedUrl).openConnection();
				 			 HttpURLConnection conn = (HttpURLConnection) feedUrlconnection;
				 			 int respCode = conn .getResponseCode();  
				 			 Log.d("error","resp="+respCode);
				 			 // A status other than 200 skips parsing silently.
				 			 if (respCode == HttpURLConnection.HTTP_OK) {
				 				 InputStream is = conn.getInputStream();
						         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						         DocumentBuilder db = dbf.newDocumentBuilder();
						         Log.d("error","doc="+db);
						         Document dom = db.parse(is);
						         is.close();
						         conn.disconnect();
						         Log.d("parse","dom="+dom);
						         Element docEle = dom.getDocumentElement();
					             NodeList nl = docEle.getElementsByTagName("item");   
					            
				            
					               
					               if(nl != null && nl.getLength()>0)
					                 {
					                       
					            		 for (int ii = 0 ; ii < nl.getLength();ii++) {
					            			 
					            		
					            			 i = i + 1;
					            			 publishProgress(i);
					            		
					            		 
					            		 Element entry = (Element) nl.item(ii);
					            		 // A non-numeric id attribute throws and stops the loop;
					            		 // entries added before it remain.
					            		 restoIdText = entry.getAttribute("id");
					            		 int id = Integer.parseInt(restoIdText);
					            		 
					            		    NodeList nameSElmnt = entry.getElementsByTagName("name");
					               		    Element nameElmnt = (Element) nameSElmnt.item(0);
					               		    NodeList name = nameElmnt.getChildNodes();
					               		    restoName = name.item(0).getNodeValue();
					               		    
					               		
					               		    // A repeated id replaces the earlier name.
					               		    restohas.put(id, restoName);
							}
					                 }
					     		 
				     	 }
				 	 }catch(Exception e)
				     {				             		      
					     e.printStackTrace(); 
					     System.out.println("erreur ici");
					 }
			   
			    
				
				return null;
			}
			
		}.execute((Void[]) null);
	
	}
}
