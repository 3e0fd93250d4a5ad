/*
 * Shows the card holder's past ratings as a list. onCreate reads the stored card record, and
 * test() branches on its verification code and reduction value. A code of -1 shows a dialog, a
 * zero reduction shows a dialog that leads to principal, and any other code opens formular.
 * Otherwise two background tasks start: ReadResto fills restohas with id-to-name pairs from the
 * feed, and all_notes posts the user id and parses each returned item into a notelis. all_notes
 * then hands that batch to the adapter on the UI thread and dismisses the progress dialog. The
 * list button opens NotesActivity.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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

public class NoteListeActivity extends Activity {
	/**
	 * Backed by the notes list and drawn with the platform's one-line row layout, so each notelis
	 * appears as its toString text.
	 */
	ArrayAdapter<notelis> noteAdapter;
	ListView notesListView;
	int userId;
	/**
	 * Copied from the card record in onCreate and checked in test(): -1, 1 and every other value
	 * each take a different branch.
	 */
	int verifCode;
	ProgressDialog dialog;
	/**
	 * Scratch fields overwritten by the background tasks on every parsed item, so after a task
	 * ends they hold only the last item's values.
	 */
	String restoIdText, restoName,barId , barName,userIdText,kitchen,service,orderRef,comment;
	String cardReductionText, date;
	Long cardReduction;
	/**
	 * Raw XML body of the most recent POST made by all_notes.
	 */
	String responseBody;
	ListItemNotelist itemClickListener ;
    ArrayList<notelis> notes = new ArrayList<notelis>();
    Button list_note = null;
	carte card;
	/**
	 * Built at field initialisation with this activity as its context.
	 */
	CarteDB cardDatabase = new CarteDB(this);
	TextView dialogTitle = null;
	TextView dialogMessage = null;
	/**
	 * Resto id to name, filled by ReadResto on one worker thread and read by all_notes on another;
	 * Hashtable synchronizes each single get and put.
	 */
	Hashtable<Integer, String> restohas = new Hashtable<Integer, String>();

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        //--------------- set the screen in portrait mode (vertical)----
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        setTheme(R.style.design);
	        setContentView(R.layout.notes_liste);
	        notesListView = (ListView) this.findViewById(R.id.listView1);
	        // The listener receives both the list view and this activity, so it can reach
	        // showAlertnote.
	        itemClickListener = new ListItemNotelist (notesListView,this);
			
	        int layoutID = android.R.layout.simple_list_item_1;
	        noteAdapter = new ArrayAdapter<notelis>(this,
	        layoutID, notes);

	        notesListView.setAdapter(noteAdapter);
	        notesListView.setOnItemClickListener(itemClickListener);
	        notesListView.setSelector(R.drawable.news_touch);
	        notesListView.setScrollingCacheEnabled(false);
	        list_note = (Button)this.findViewById(R.id.button1);
			list_note .setOnClickListener(list);
			// The card record must exist: its getters are called on the result with no null check.
			card = cardDatabase.getcarteWithPhone();
			userId = card.getIduser();
			card = cardDatabase.getcarteWithPhone();
			verifCode = card.getverif();
			cardReductionText = card.getcart_reduction();
			// The stored reduction text must be a decimal number, or parseLong throws here and
			// onCreate fails.
			cardReduction = Long.parseLong(cardReductionText);
			test ();
	 }
	 
	 public void test ()
		{
		 // For -1 only the dialog is shown: no tasks start and no screen is opened.
		 if (verifCode == -1)
			{
			 Alertblock();
			}
			else if (verifCode == 1)
			{
				// The Long is unboxed for comparison with 0, so a null reduction would throw;
				// onCreate always sets it from parseLong first.
				if (cardReduction != 0)
				{
					userIdText = Integer.toString(userId);
					// Opened before both tasks start; only the onPostExecute of all_notes
					// dismisses it.
					dialog = ProgressDialog.show(NoteListeActivity.this, "", 
		                    "Please wait for few seconds...", true);
					// Both tasks start back to back and nothing orders them, so restohas may still
					// be filling while all_notes resolves bar names.
					ReadResto();	
					all_notes();
				}
				else if (cardReduction == 0)
				{
					AlertShowinfo();
				}
			}
			else
			{
				// Any code other than -1 or 1, for example 0, opens the formular screen instead of
				// loading data.
				Intent windowformular = new Intent(getApplicationContext(), formular.class);
			    startActivity(windowformular);
			}
		}	 
		 
			/**
			 * Builds the dialog from the shared dialogwindows layout. Its positive button has an
			 * empty listener, so tapping it only closes the dialog and the user stays on this
			 * screen.
			 */
			public void Alertblock()
			{
				LayoutInflater adbInflater = LayoutInflater.from(NoteListeActivity.this);
				View alertDialogView = adbInflater.inflate(R.layout.dialogwindows, null);
				AlertDialog.Builder adb = new AlertDialog.Builder(NoteListeActivity.this);
				adb.setView(alertDialogView);
				adb.setPositiveButton(".",
				    new  DialogInterface.OnClickListener()
						{
	   						public void onClick(DialogInterface dialog, int which) {
	   						}
						});
				dialogTitle = (TextView)alertDialogView.findViewById(R.id.textView13);
				 dialogMessage = (TextView)alertDialogView.findViewById(R.id.textView22);
				 dialogTitle.setText("Приложение\u00a0заблокировано");
				 dialogMessage.setText("Переустановите\u00a0приложение");
				AlertDialog alert = adb.create();
				alert.show();
				 // The button is looked up only after show(), because the dialog's button views
				 // are created at that point; before that the lookup would give null.
				 Button button = (Button) alert.findViewById(android.R.id.button1);
				 button.setBackgroundResource(R.drawable.ok_button_touch);
			}		 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A first back press with repeat count 0 goes to the overridden onBackPressed, which
			// does nothing; the event is then still passed to the superclass.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount() == 0) {
				onBackPressed();
			}
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public void onBackPressed() { 
			// Empty on purpose of the override: back presses handled here never finish this
			// activity.
			return;
		}	
	
	 
	 public void AlertShowinfo()
		{
			
			// Built before the dialog and captured by the button listener, so tapping OK leaves
			// for principal.
			Intent refresh = new Intent(getApplicationContext(), principal.class);
			LayoutInflater adbInflater = LayoutInflater.from(NoteListeActivity.this);
			View alertDialogView = adbInflater.inflate(R.layout.dialogwindows, null);
			AlertDialog.Builder adb = new AlertDialog.Builder(NoteListeActivity.this);
			adb.setView(alertDialogView);
			adb.setPositiveButton(".",
			    new  DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							startActivity(refresh);
						}
					});
			dialogTitle = (TextView)alertDialogView.findViewById(R.id.textView13);
			 dialogMessage = (TextView)alertDialogView.findViewById(R.id.textView22);
			 dialogTitle.setText("Карта");
			 dialogMessage.setText("Необходимо\u00a0оформить\u00a0дисконтную\u00a0карту");
			AlertDialog alert = adb.create();
			alert.show();
			 Button button = (Button) alert.findViewById(android.R.id.button1);
			 button.setBackgroundResource(R.drawable.ok_button_touch);
		 }
	 //----------------- OnClickListener for list button----------------------------------
	
/** Click listener the list button. */
public View.OnClickListener list = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		// Swaps the button background just before NotesActivity starts.
		list_note.setBackgroundDrawable(getResources().getDrawable(R.drawable.opinon_button_touch));
		Intent refresh = new Intent(getApplicationContext(), NotesActivity.class);
		startActivity(refresh);}
};
public void all_notes () 
{
new AsyncTask<Void, Integer, Void>() {
	// Filled only on the worker thread and merged into notes in onPostExecute, so the adapter's
	// list is changed only on the UI thread.
	ArrayList<notelis> loaded = new ArrayList<notelis>(); // handed to the list on the UI thread
	
	@Override
	protected Void doInBackground(Void... params) { 
		try{
			HttpClient client = new DefaultHttpClient();
	         String postURL = "http://api.example/getrank.php4";
	         HttpPost post = new HttpPost(postURL); 
	         List<NameValuePair> params1 = new ArrayList<NameValuePair>();   
	         			
	         // The only form field sent; userIdText is set in test() before this task starts.
	         params1.add(new BasicNameValuePair("id_user", userIdText));
	         UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);
	         
	         post.setEntity(ent);
	         HttpResponse responsePOST = client.execute(post);  
	         HttpEntity resEntity = responsePOST.getEntity();  
	         
	         	
	           // The whole body is read into a string first and then parsed from a reader.
	           responseBody = EntityUtils.toString(resEntity);
	           		
	         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	         DocumentBuilder db = dbf.newDocumentBuilder();
	         InputSource is = new InputSource();
	            is.setCharacterStream(new StringReader(responseBody));
	            
	           Document doc = db.parse(is); 
	            // normalize merges adjacent text nodes, so item(0) of each child list below holds
	            // the whole text value.
	            doc.getDocumentElement().normalize();
	            NodeList nodes = doc.getElementsByTagName("item");
	            
	            if(nodes != null && nodes.getLength()>0){
	            	 for (int i = 0; i < nodes.getLength(); i++) {
	            		 try{
	            		 Node node = nodes.item(i);
	            		 Element fstElmnt = (Element) node;
	            		 // Each item is expected to have timerank, pub, cit, serv, order and comm
	            		 // children. A missing one gives null from item(0), and using it throws
	            		 // inside the per-item try, which skips that item.
	            		 Element time_rSElmnt = (Element) fstElmnt.getElementsByTagName("timerank").item(0);
	            		 Element pubElmnt = (Element) fstElmnt.getElementsByTagName("pub").item(0);
	            		 Element citElmnt = (Element) fstElmnt.getElementsByTagName("cit").item(0);
	            		 Element servElmnt = (Element) fstElmnt.getElementsByTagName("serv").item(0);
	            		 Element orderElmnt = (Element) fstElmnt.getElementsByTagName("order").item(0);
	            		 Element commElmnt = (Element)fstElmnt.getElementsByTagName("comm").item(0);
	            		 // An empty comm element is allowed and gives an empty comment instead of
	            		 // an exception; the other fields have no such fallback.
	            		 if (!commElmnt.hasChildNodes())
	            		 {
	            			 comment = "";
	            		 }
	            		 else
	            		 {
	            		 Node commNode = commElmnt.getFirstChild();
	            		 comment = commNode.getNodeValue();
	            		 }
	            		 
	            		 
	          
	            		 // Sleeps 500 ms on the worker for every item, so 8 items delay the list
	            		 // by about 4 s.
	            		 Thread.sleep(500);
	            		 NodeList time_r = time_rSElmnt.getChildNodes();
	            		 String time = time_r.item(0).getNodeValue();
	            		 // The value is in seconds and is scaled to milliseconds, for example "90"
	            		 // becomes 90000 ms; a non-numeric value throws and skips the item.
	            		 Date jour=new Date(Long.parseLong(time)*1000);
	            		 // Day, short month name and four-digit year, in the device's default
	            		 // locale.
	            		 date=new SimpleDateFormat("dd-MMM-yyyy").format(jour);
	            		 NodeList pub = pubElmnt.getChildNodes();
	            		 barId=pub.item(0).getNodeValue();
	            		 NodeList cit = citElmnt.getChildNodes();
	            		 kitchen=cit.item(0).getNodeValue();
	            		 NodeList serv = servElmnt.getChildNodes();
	            		 service=serv.item(0).getNodeValue();
	            		 NodeList order = orderElmnt.getChildNodes();
	            		 orderRef=order.item(0).getNodeValue();
	            		
	            		 // The same lookup repeats once per map entry. It runs only when restohas
	            		 // is non-empty; with an empty map barName keeps the previous item's
	            		 // value, or null for the first item.
	            		 for (int ii = 0; ii < restohas.size(); ii++) {
	            			 // récuperer un à un les hashmap d'id restaurants.
	            			 int key = Integer.parseInt(barId);
	            			 barName = restohas.get(key);
		                 }
	            		 notelis note = new notelis(date, barName,kitchen,service, orderRef,comment); 

	            		 loaded.add(note);
	            		 
	            		 
	            		 }catch(Exception e){
	            		 // Any failure inside one item drops only that item, and the loop moves to
	            		 // the next.
	            		 System.out.println("empty");
	            		 continue;
	            		 }
	                  }         
	            }
	           
	         }
	         catch(Exception m)
	         {
	        	 // A connection, HTTP or parse failure lands here. loaded stays empty, yet
	        	 // onPostExecute still runs and dismisses the progress dialog.
	        	 System.out.println("error try");
	        	 m.printStackTrace();
	        	 }
			return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Runs after both success and failure, so the progress dialog opened in test() always
		// closes.
		dialog.dismiss();
		notes.addAll(loaded);
		noteAdapter.notifyDataSetChanged();
	
	}
}.execute((Void[]) null);
	
}

//--------------AlertDialog FOR NOTES---------------

public void showAlertnote(String time,String pub, String cook, String ser, String ord, String comm)
{
	// Shows one rating's fields in the shared dialog layout; its OK button only dismisses the
	// dialog.
	LayoutInflater adbInflater = LayoutInflater.from(NoteListeActivity.this);
	View alertDialogView = adbInflater.inflate(R.layout.dialogwindows, null);
	AlertDialog.Builder adb = new AlertDialog.Builder(NoteListeActivity.this);
	adb.setView(alertDialogView);
	adb.setPositiveButton(".",
	    new  DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	dialogTitle = (TextView)alertDialogView.findViewById(R.id.textView13);
	 dialogMessage = (TextView)alertDialogView.findViewById(R.id.textView22);
	 
	 // The date goes in the title; order, kitchen, service, pub and comment are joined line by
	 // line into the message in that fixed order.
	 dialogTitle.setText("Дата \u00a0выставленной\u00a0оценки:\n" + time);
	 dialogMessage.setText("Номер\u00a0заказа: " + ord + "\nКухня: " + cook + "\nСервис: " + ser
			 + "\nПаб: " + pub + "\nКомментарий: " +comm);
	AlertDialog alert = adb.create();
	alert.show(); 
	 Button button = (Button) alert.findViewById(android.R.id.button1);
	 button.setBackgroundResource(R.drawable.ok_button_touch); 

}

public void onConfigurationChanged(Configuration newConfig) 
{
    // Only delegates to the superclass; the screen is locked to portrait in onCreate.
    super.onConfigurationChanged(newConfig);
      }



//----------------------------------------restaurants list from the feed--------------------------------
private void ReadResto() {
	// Only a non-empty feed returns early. An empty feed, a status other than 200, or any
	// exception reaches the network alert below.
	new AsyncTask<Void, Integer, Void>(){

		@Override
		protected Void doInBackground(Void... params) {
			Integer size = 0;
			     try{
			    	 
			             Log.d("error","doc="+R.string.feed1);
			     		 // The feed address comes from the feed1 string resource.
			     		 String feedUrl = getString(R.string.feed1);
			     		 Log.d("error","doc="+feedUrl);
			     		 URLConnection feedUrlconnection = new URL(feedUrl).openConnection();
			 			 HttpURLConnection conn = (HttpURLConnection) feedUrlconnection;
			 			 int respCode = conn .getResponseCode();  
			 			 Log.d("error","resp="+respCode);
			 			 // Only status 200 is parsed; any other status skips parsing and falls
			 			 // through to the alert.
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
				            	 for (int i = 0; i < nl.getLength(); i++) {
				            		size = size + 1;
				            		publishProgress(size);
				            		
				            		 Element entry = (Element) nl.item(i);
				            		 // Each item needs a numeric id attribute and a name child. A
				            		 // bad one throws out of the whole loop, which keeps the
				            		 // entries added so far but still shows the alert.
				            		 restoIdText = entry.getAttribute("id");
				            		 int id = Integer.parseInt(restoIdText);
				            		 
				            		    NodeList nameSElmnt = entry.getElementsByTagName("name");
				               		    Element nameElmnt = (Element) nameSElmnt.item(0);
				               		    NodeList name = nameElmnt.getChildNodes();
				               		    restoName = name.item(0).getNodeValue(); 
				               		    
				               		
				               		    // A repeated id replaces the name stored earlier.
				               		    restohas.put(id, restoName);
				            	 }
				            	 return null;
						}
			     	 }
			 	 }catch(Exception e)
			     {				             		      
				     e.printStackTrace(); 
				     System.out.println("erreur ici");
				 }
			// no pubs came: no items, another status or a failure. Dialogs can only
			// be shown from the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					// Dialogs here share the dialogTitle and dialogMessage fields, which each
					// dialog overwrites with its own views.
					AlertShowinternet();
				}
			});
		   
		    
			
			return null;
		}
		
	}.execute((Void[]) null);
}
public void AlertShowinternet ()
{
	// Tapping OK opens principal; it is captured by the listener the same way as in AlertShowinfo.
	Intent refresh = new Intent(getApplicationContext(), principal.class);
	LayoutInflater adbInflater = LayoutInflater.from(NoteListeActivity.this);
	View alertDialogView = adbInflater.inflate(R.layout.dialogwindows, null);
	AlertDialog.Builder adb = new AlertDialog.Builder(NoteListeActivity.this);
	adb.setView(alertDialogView);
	adb.setPositiveButton(".",
	    new  DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					startActivity(refresh);
					}
			});
	
	dialogTitle = (TextView)alertDialogView.findViewById(R.id.textView13);
	 dialogMessage = (TextView)alertDialogView.findViewById(R.id.textView22);
	 dialogTitle.setText("Нет\u00a0подключения\u00a0к\u00a0сети");
	 dialogMessage.setText("Нет\u00a0сетевого\u00a0подключения  ....  ");
		AlertDialog alert = adb.create();
	alert.show();
	Button button = (Button) alert.findViewById(android.R.id.button1);
	 button.setBackgroundResource(R.drawable.ok_button_touch);
}
}
