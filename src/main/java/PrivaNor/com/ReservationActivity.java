/*
 * Shows the reservations a server holds for the phone number on the locally stored card. onCreate
 * reads the card, then test() uses its verif and reduction values to choose one path: a blocked
 * alert, the formular screen, a discount-card alert, or loading. Loading runs two background
 * tasks. ReadResto fills restohas, a map from pub id to pub name, from the feed1 XML.
 * all_reservation posts the phone number, parses the returned items and names each one through
 * that map. The list shows the reservations list, which only all_reservation's onPostExecute
 * extends, on the UI thread; every alert reuses the dialogwindows layout and its two text views.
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
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ReservationActivity extends Activity{
	ListView reserveListView;
	ListItemreserve listItem;
    ArrayAdapter<reser> reservationAdapter;  
    /**
     * Backs reservationAdapter; the adapter reads this same list, so it is changed only on the UI
     * thread and each change is followed by notifyDataSetChanged.
     */
    ArrayList<reser> reservations = new ArrayList<reser>();  
    /**
     * Set only on the loading branch of test() and dismissed in all_reservation's onPostExecute;
     * other branches leave it null.
     */
    ProgressDialog dialog;
    CarteDB cardDb=new CarteDB(this);
    Button make_reserve=null;
    carte card;
    TextView dialogTitle = null;
	TextView dialogMessage = null; 
	/**
	 * dat, baps and the strings below except phone are overwritten per parsed item by the
	 * background tasks (idd and namme by ReadResto, the rest by all_reservation), so after loading
	 * they hold only the last item's values.
	 */
	String dat; 
    String phone,barname,comme,resul_com,perss,namme,idd;
    String cardReductionText;
    String registrStatus="ok";
    String registrResponse=null;
    String pending = null;
    String baps;
    /**
     * Parsed from the card's reduction text; zero sends test() to the discount-card alert and
     * makes the reserve button do nothing.
     */
    long reduction;
	/**
	 * Pub id to pub name, written by ReadResto's worker thread and read by all_reservation's;
	 * Hashtable synchronizes each put and get.
	 */
	Hashtable<Integer, String> restohas = new Hashtable<Integer, String>();
	/**
	 * Card status: -1 blocks the app, 1 allows loading, and any other value opens the formular
	 * screen.
	 */
	int verif;
	
    	 
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        setTheme(R.style.design);
        setContentView(R.layout.reservation);  
        reserveListView = (ListView) findViewById(R.id.listView1); 
        listItem = new ListItemreserve(reserveListView, this);
        int layoutID=android.R.layout.simple_list_item_1;
        // simple_list_item_1 with an ArrayAdapter shows each reser by its toString() text.
        reservationAdapter = new ArrayAdapter<reser>(this, layoutID,reservations);
        reserveListView.setAdapter(reservationAdapter);
        reserveListView.setOnItemClickListener(listItem);  
        reserveListView.setSelector(R.drawable.news_touch); 
        reserveListView.setScrollingCacheEnabled(false);
       
     
        make_reserve=(Button)findViewById(R.id.button1);
        make_reserve.setOnClickListener(reserve);
        // Expects a stored card; its phone is the only field all_reservation sends to the server.
        card=cardDb.getcarteWithPhone();
        phone=card.getPhone();
        card=cardDb.getcarteWithPhone();
        verif=card.getverif();
        cardReductionText=card.getcart_reduction();
        // Long.parseLong accepts only an optional sign and decimal digits, so the reduction text
        // must be a whole number such as "0" or "5"; anything else throws NumberFormatException
        // out of onCreate.
        reduction=Long.parseLong(cardReductionText);
        // Runs last because every branch of test() depends on verif and reduction, which are set
        // just above.
        test();
        
        
      
    }
    public void test(){
    	if (verif==-1){
        	Alertblock();
        	
        }else if(verif==1){
        	// Loading starts only for a verified card with a non-zero reduction; the progress
        	// dialog stays up until all_reservation's onPostExecute dismisses it.
        	if(reduction!=0){
        		dialog = ProgressDialog.show(this, "", "Please wait for few seconds...", true);
        		// Started before all_reservation, whose items are named through the restohas map
        		// this task fills.
        		ReadResto();
        		
        	        all_reservation();
        	}else{
        		AlertShowinfo();
        	}
        }else{
        	// Any verif other than -1 and 1, such as 0, leaves this screen's list empty and opens
        	// the formular activity on top of it.
        	Intent windowformular=new Intent(getApplicationContext(),formular.class);
        	startActivity(windowformular);
        }	
    }
    public void Alertblock(){
    	View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null); 
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setView(alertDialogView);
		// The handler is empty, but AlertDialog's built-in buttons dismiss the dialog when tapped,
		// so the button just closes it.
		adb.setPositiveButton(".", new android.content.DialogInterface.OnClickListener()
		{		
			
			public void onClick(DialogInterface dialog, int which) 
			{
	
			}
			
		});
		dialogTitle = (TextView)alertDialogView.findViewById(R.id.textView13);
		dialogMessage= (TextView)alertDialogView.findViewById(R.id.textView22);
		// The title says the application is blocked; the message asks the user to reinstall it.
		dialogTitle.setText("Приложение\u00a0заблокировано");
		dialogMessage.setText("Переустановите\u00a0приложение");
		  
		AlertDialog b = adb.create();
		b.show();
		// android.R.id.button1 is the positive button, which exists only once show() has built the
		// dialog's views, so its background is set after show().
		Button btn = (Button) b.findViewById(android.R.id.button1);
        btn.setBackgroundResource(R.drawable.ok_button_touch);
    }
    public void all_reservation() {
    	new AsyncTask<Void, Integer, Void>()
		{
			// Written only in doInBackground and read in onPostExecute, which AsyncTask runs after
			// doInBackground finishes.
			ArrayList<reser> loaded = new ArrayList<reser>();
			@Override
			protected Void doInBackground(Void... params) {
			
		      try{
		    	  String responseBody;
	    	HttpClient client  = new DefaultHttpClient();
	        // Posts a single form field, tel, holding the card's phone, URL-encoded as UTF-8; the
	        // reply is parsed as XML with one item element per reservation.
	        String postURL = "http://iph.pub.example/getrezerv.php4";
	        HttpPost post = new HttpPost(postURL);
	        
	        List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("tel", phone));
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,"UTF-8");
            post.setEntity(ent);
            
            HttpResponse responsePOST = client.execute(post);    
            
            HttpEntity resEntity = responsePOST.getEntity();
            responseBody=EntityUtils.toString(resEntity);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	InputSource is = new InputSource();
	    	is.setCharacterStream(new StringReader(responseBody));
	    	Document dom= db.parse(is);
	    	// normalize() merges adjacent text nodes, so each getFirstChild().getNodeValue() below
	    	// sees a field's whole text.
	    	dom.getDocumentElement().normalize(); 
	    	NodeList nl = dom.getElementsByTagName("item");
	        if (nl.getLength()>0) {
	        	for (int i = 0; i <nl.getLength(); i++) {
					try{
						Node node = nl.item(i);
						Element entry = (Element) node;
						// Each item needs timerez, idpub, kolvo and comm children; a missing one
						// gives null here, the dereference below throws, and the per-item catch
						// skips that item.
						Element time = ((Element)entry.getElementsByTagName("timerez").item(0));
						Element bap = ((Element)entry.getElementsByTagName("idpub").item(0)); 
						Element pers = ((Element)entry.getElementsByTagName("kolvo").item(0));
						Element comment=((Element)entry.getElementsByTagName("comm").item(0));
						
						// An empty comm element has no child text node, so it becomes an empty
						// comment instead of being dereferenced.
						if(comment.hasChildNodes()==false){
							comme="";
						}else{
							comme =comment.getFirstChild().getNodeValue();
						}
						
	
						resul_com=comme;
						// Each parsed item waits half a second on the worker thread, so ten items
						// keep the progress dialog up for at least five seconds.
						Thread.sleep(500);
						String times=time.getFirstChild().getNodeValue();
						// timerez is read as Unix seconds and scaled to milliseconds: "86400"
						// gives 86,400,000 ms, one day after the epoch, which dd-MMM-yyyy prints
						// as 02-Jan-1970 on a UTC device in an English locale. The device's own
						// zone and locale decide the actual text.
						Date df = new java.util.Date(Long.parseLong(times) * 1000);
						dat = new SimpleDateFormat("dd-MMM-yyyy").format(df);
						perss=pers.getFirstChild().getNodeValue();
						baps=bap.getFirstChild().getNodeValue();
						// Every pass repeats the same lookup, so barname becomes the name for this
						// idpub, or null if the id is absent, and a non-numeric idpub throws and
						// skips the item. With an empty map the body never runs and barname keeps
						// the previous item's value, null for the first item.
						for(int j=0;j<restohas.size();j++){
							int ws=Integer.parseInt(baps);
							barname=restohas.get(ws);
						}
						reser reserveItem=new reser(barname, perss, dat,resul_com);
						// Items are collected off the UI thread. onPostExecute hands them to the list
						// view's data and notifies it.
						loaded.add(reserveItem);
					}catch (Exception e) {
						// Only the current item is dropped; the loop continues with the next one.
						System.out.println("empty");
					}
					
				
	        	} 
	        }
		      }catch(Exception m){
		    	  System.out.println("error try");
		    	  m.printStackTrace();
		    	  
		      }    
			return null;			
		}
		protected void onPostExecute(Void result) {	      
        	// Runs on the UI thread after doInBackground returns, on success or failure, so the
        	// progress dialog shown by test() is closed here.
        	dialog.dismiss();
        	reservations.addAll(loaded);
        	reservationAdapter.notifyDataSetChanged(); 
        	
       }
		}.execute((Void[]) null);
    }
  
	  /**
	   * Shows one reservation in the shared dialog layout: the time goes in the title, and the
	   * pub, person count and comment go on three lines of the message, under Russian labels for
	   * reservation date, pub, number of people and comment.
	   */
	  public void showAlertconsult(String time,String bar,String pers,String comm){
    	View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null); 
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setView(alertDialogView);
		adb.setPositiveButton(".", new android.content.DialogInterface.OnClickListener()
		{
					
			public void onClick(DialogInterface dialog, int which) 
			{
			dialog.dismiss();
			}					
		});
		dialogTitle = (TextView)alertDialogView.findViewById(R.id.textView13);
		dialogMessage= (TextView)alertDialogView.findViewById(R.id.textView22);
		dialogTitle.setText("Дата резерва :"+time);
		dialogMessage.setText("Паб: "+bar+ "\n" +"Количество человек: "+pers+"\n"+ "Комментарий: "+comm );
		AlertDialog b = adb.create();
		b.show();
	    Button btn = (Button) b.findViewById(android.R.id.button1);
	    btn.setBackgroundResource(R.drawable.ok_button_touch);
    } 
	  @Override
      public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
      }
	  /**
	   * With a non-zero reduction a click swaps make_reserve's background drawable and opens
	   * reserv_obriens; with zero reduction a click does nothing.
	   */
	  public View.OnClickListener reserve= new View.OnClickListener() {	
	      		@Override
				public void onClick(View v) {
	      			if(reduction != 0){
	      				make_reserve.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_reserve_button_touch));
	      				 Intent refresh=new Intent(getApplicationContext(),reserv_obriens.class);
	      		         startActivity(refresh);
	      			}
	      		}	
	        };
	        /**
	         * Shown for a zero reduction: it asks the user to get a discount card, and its button
	         * opens principal through the Intent built first and captured by the listener.
	         */
	        public void AlertShowinfo(){
		    	Intent refresh=new Intent(getApplicationContext(),principal.class);
		    	View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null); 
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setView(alertDialogView);
				adb.setPositiveButton(".", new android.content.DialogInterface.OnClickListener()
				{
							
					public void onClick(DialogInterface dialog, int which) 
					{
					startActivity(refresh);
					}					
				});
				dialogTitle = (TextView)alertDialogView.findViewById(R.id.textView13);
				dialogMessage= (TextView)alertDialogView.findViewById(R.id.textView22);
				dialogTitle.setText("Карта");
				dialogMessage.setText("Необходимо\u00a0оформить\u00a0дисконтную\u00a0карту");
				AlertDialog b = adb.create();
				b.show();
			    Button btn = (Button) b.findViewById(android.R.id.button1);
			    btn.setBackgroundResource(R.drawable.ok_button_touch);
		    	
		    }	
	 		
	 		/**
	 		 * On the first back-key event (repeat count zero) this calls the empty onBackPressed,
	 		 * then still passes the event on to Activity's handling.
	 		 */
	 		@Override
			    public boolean onKeyDown(int keyCode,KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) 
					{
						onBackPressed();
					}
					return super.onKeyDown(keyCode, event);
			    }

				
			    /**
			     * Left empty, which replaces Activity's default of finishing the activity, so back
			     * presses that reach here leave the screen open.
			     */
			    @Override
			    public void onBackPressed() {
			        
			    }

	        /**
	         * Fetches the pub list XML on a worker thread from the URL text in the feed1 string
	         * resource and fills restohas with id-to-name pairs.
	         */
	        private void ReadResto() {
	    		new AsyncTask<Void, Integer, Void>()
	    		{
	    			
	    			@Override
	    			protected Void doInBackground(Void... params) {
	    				Integer ires = 0;
	    				try {
	    		        	// Logs the numeric resource id of feed1; the next log line shows the
	    		        	// URL text itself.
	    		        	Log.d("error", "doc="+R.string.feed1);  
	    		        	String cn = getString(R.string.feed1);
	    		            Log.d("error", "doc="+cn);  
	    		        	URLConnection con = new URL(cn).openConnection();   
	    		            HttpURLConnection httpC = (HttpURLConnection) con;   
	    		            // getResponseCode() is what actually sends the GET request;
	    		            // openConnection() alone does not connect.
	    		            int resp = httpC.getResponseCode();
	    		            Log.d("error", "resp="+resp);
	    		            // A non-200 response shows the no-network alert, as a failure does.
	    		            if (resp == HttpURLConnection.HTTP_OK) { 
	    		            	InputStream in = httpC.getInputStream();
	    		            	DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();       
	    			        	Log.d("error", "doc="+db);
	    	    		        Document dom = db.parse(in);
	    	    		        in.close();
	    	    		        httpC.disconnect();
	    	    		        Log.d("parse", "dom="+dom);  		        		 
	    	    		        Element docEle = dom.getDocumentElement(); 
	    	    		        NodeList nl = docEle.getElementsByTagName("item")	;      	
	    	    		        // Only a response with items shows no alert. No items, another status
	    	    		        // or an exception such as a failed connection show the no-network alert.
	    	    		        if (nl != null && nl.getLength() > 0) {
	    	    		            for (int i = 0; i < nl.getLength(); i++) {		 
	    	    		            	ires = ires+1;				     
	    	    		            	publishProgress(ires);
	    	    		            	Element entry=(Element) nl.item(i);
	    	    		                idd = entry.getAttribute("id");
	    	    		                // A non-numeric id throws here and ends the whole loop,
	    	    		                // because there is no per-item catch, so later pubs are
	    	    		                // not stored and the no-network alert shows.
	    	    		                int w=Integer.parseInt(idd);
	    	    		                // An item without a name child makes this dereference
	    	    		                // throw, which ends the loop the same way a bad id does.
	    	    		                Element nam = ((Element)entry.getElementsByTagName("name").item(0));
	    	    		                namme=nam.getFirstChild().getNodeValue();
	    	    		                // Example: <item id="3"><name>Main</name></item> stores 3
	    	    		                // → "Main", and a reservation whose idpub is 3 is then
	    	    		                // listed under that name; a repeated id overwrites the
	    	    		                // earlier name.
	    	    		                restohas.put(w, namme);
	    	    		            }
	    	    		            return null;
	    	    		            }
	    		            
	    					}
	    		        }
	    		        catch (Exception e) {
	    		        	e.printStackTrace();
	    		        	System.out.println("erreur ici");
	    		        }
	    				// dialogs can only be shown from the UI thread
	    				runOnUiThread(new Runnable() {
	    					public void run() {
	    						AlertShowinternet();
	    					}
	    				});
	    				
	    				return null;	 
			}
	    		}.execute((Void[]) null);
	    	 
			}
	    	 /**
	    	  * Title and message both say there is no network connection, and the button opens
	    	  * principal.
	    	  */
	    	 public void AlertShowinternet(){
	 		    	Intent refresh=new Intent(getApplicationContext(),principal.class);
	 		    	View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null); 
	 				AlertDialog.Builder adb = new AlertDialog.Builder(this);
	 				adb.setView(alertDialogView);
	 				adb.setPositiveButton(".", new android.content.DialogInterface.OnClickListener()
	 				{
	 							
	 					public void onClick(DialogInterface dialog, int which) 
	 					{
	 					startActivity(refresh);
	 					}					
	 				});
	 				dialogTitle = (TextView)alertDialogView.findViewById(R.id.textView13);
	 				dialogMessage= (TextView)alertDialogView.findViewById(R.id.textView22);
	 				dialogTitle.setText("Нет\u00a0подключения\u00a0к\u00a0сети");
	 				dialogMessage.setText("Нет\u00a0сетевого\u00a0подключения");
	 				AlertDialog b = adb.create();
	 				b.show();
	 			    Button btn = (Button) b.findViewById(android.R.id.button1);
	 			    btn.setBackgroundResource(R.drawable.ok_button_touch);
	 		    	
	 		    }	
	    	 
	    	
}
