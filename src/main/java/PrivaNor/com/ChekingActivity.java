/*
 * Shows a user's order lines for one bar with their total, and leads on to the chat. onCreate
 * reads the stored card for the phone and user ID, takes the bar ID from the intent, and calls
 * affichagecommand. That method posts the bar and user IDs, parses line elements off the UI
 * thread, and in onPostExecute appends them to the shared commands and menuNames lists and binds a
 * new menuAdapter. The chat button runs verify_nick, which posts the phone number and reads a
 * nick. With no nick it shows Alerte, which leads to surnameActivity; otherwise it opens
 * ChatteActivity with the bar ID and the nick. The refresh button clears both lists and the total
 * before loading again.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChekingActivity extends Activity {
	/**
	 * commands and menuNames are parallel lists: position i in one belongs to position i in the
	 * other. menuAdapter depends on this, so they are only appended together and cleared together.
	 */
	ArrayList<commande> commands = new ArrayList<commande>();
	ArrayList<String> menuNames = new ArrayList<String>();
	ListView commandListView;
	/**
	 * Sum of price times quantity over the loaded lines. Only the refresh button sets it back to
	 * zero.
	 */
	double total = 0;
	ArrayAdapter<commande> cmd;
	Button chat = null;
	ImageButton refresh = null;
	carte card;
	commande lastCommand;
	CarteDB cardDb = new CarteDB(this);
	TextView totalText = null;
	/**
	 * Static, so these are shared by every instance. onCreate sets them and the background tasks
	 * read them.
	 */
	static String barId, phone,iduser;
	int userId;
	ProgressDialog dialog;
	String nick_int = null;
	String status = "ok";
	String lastValue = null;
	String pendingValue = null;
	String dateText;
	/**
	 * "No" marks a missing nickname. verify_nick keeps this value when the reply has no nick or
	 * the request fails, and treats it, in any case, as no nickname.
	 */
	String nickName = "No";
	TextView titleView,messageView;
	
	 
	 @Override
	 public void onCreate( Bundle savedInstanceState )
		{
			super.onCreate( savedInstanceState );
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        setTheme(R.style.design);
			setContentView(R.layout.checking);
	        commandListView   = (ListView)findViewById(R.id.listView1);
	        int layoutID = android.R.layout.simple_list_item_1;
	        cmd = new ArrayAdapter<commande>(this, layoutID, commands);
	        commandListView.setSelector(R.drawable.news_touch);
            commandListView.setScrollingCacheEnabled(false);
            refresh = (ImageButton)findViewById(R.id.imageButton1);
            refresh.setOnClickListener(update);
            chat = (Button) findViewById(R.id.button1);
            chat.setOnClickListener(chatte);
            totalText = (TextView)findViewById(R.id.textView2);
            // Hidden until the first load has finished and the sum is known.
            totalText.setVisibility(View.GONE);
            // getcarteWithPhone always returns the row with ID 1, and the phone and user ID sent
            // to the server come from it.
            card = cardDb.getcarteWithPhone();
            phone = card.getPhone();
            userId = card.getIduser();
            iduser = Integer.toString(userId);
            Bundle extras = getIntent().getExtras();
            barId = extras.getString("bar");
            affichagecommand();	                              
		}
	 /**
	  * Shows the dialogwindows layout as an alert. Its positive button opens surnameActivity with
	  * the current bar ID.
	  */
	 public void Alerte () {
		 final Intent refresh = new Intent(getApplicationContext(), surnameActivity.class);
		 LayoutInflater factory = LayoutInflater.from(this);
         final View alertDialogView = factory.inflate(R.layout.dialogwindows, null);
         AlertDialog.Builder adb = new AlertDialog.Builder(this);
         adb.setView(alertDialogView);
         adb.setPositiveButton(".", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	  refresh.putExtra("bar", barId);
				startActivity(refresh);
	      }
	 });
         
         titleView = (TextView)alertDialogView.findViewById(R.id.textView13);
         messageView = (TextView)alertDialogView.findViewById(R.id.textView22);

         titleView.setText("Чат");
         messageView.setText("У вас нет Ника, добавите ник..   ");
         AlertDialog alertDialog =    adb.create();
         alertDialog.show();
         (  (Button) alertDialog.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.ok_button_touch);
           
	}
	    
	   
	   public OnClickListener chatte = new OnClickListener()
       {
		 @Override
         public void onClick(View v)
         {
			 verify_nick();
         }
	   };
	 
	   public void verify_nick() {
			// The progress dialog is dismissed in onPostExecute whatever the outcome, because
			// doInBackground catches every exception.
			dialog= ProgressDialog.show(this, "", "Please wait for few seconds...", true);
			new AsyncTask<Void, Integer, Void>(){
			@Override
			protected Void doInBackground(Void... params){
				try {
					HttpClient client = new DefaultHttpClient();  
				         String postURL = "http://app.pub.example/registr.php4";
				         HttpPost post = new HttpPost(postURL); 
				         List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				         params1.add(new BasicNameValuePair("tel", phone));
				         UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);
				         post.setEntity(ent);
				         HttpResponse responsePOST = client.execute(post);  
				         HttpEntity resEntity = responsePOST.getEntity();  
				         String responseBody= EntityUtils.toString(resEntity);
				         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				         // Refuse DOCTYPE declarations where the parser supports it
				         try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (ParserConfigurationException ignored) {}
			        	 DocumentBuilder db =  dbf.newDocumentBuilder();
			        	 InputSource is = new InputSource();
			        	 is.setCharacterStream(new StringReader(responseBody));
			        	 org.w3c.dom.Document dom = db.parse(is);
			        	 dom.getDocumentElement().normalize();
			        	 // Reads the responce elements under that spelling. Each responce that has
			        	 // a nick overwrites nickName, so the last one wins.
			        	 NodeList nl = dom.getElementsByTagName("responce");
			        	 if (nl.getLength()>0){  
			        		 for (int i=0; i < nl.getLength(); i++){
			                  try	{
			                  Node node = nl.item(i);
		                 	  Element entry = (Element)node;
			                  Element nik = (Element) entry.getElementsByTagName("nick").item(0);
			                  // The pause is 500 ms per responce element, and it runs while the
			                  // progress dialog is showing.
			                  Thread.sleep(500);
			                  nickName = nik.getFirstChild().getNodeValue();
			                    		                        		 } catch(Exception e){System.out.println("empty");}}}
				} catch (Exception m) {System.out.println("error try"); m.printStackTrace();}
				   return null; };
				  protected void onPostExecute(Void result) {
					  nick_int = nickName;
					  dialog.dismiss();  
					  // The check ignores case, so "no" or "NO" from the server also leads to the
					  // nickname prompt instead of the chat.
					  if (nickName.equalsIgnoreCase("No")) {
			 			 Alerte();
			 		 } else {       	     	  
		                  // This local refresh is an Intent and hides the ImageButton field of the
		                  // same name inside this block.
		                  Intent refresh = new Intent(getApplicationContext(), ChatteActivity.class);
			 			  refresh.putExtra("bar", barId);
			        	  refresh.putExtra("nik", nickName);
			        	  startActivity(refresh);
			 		 }	  
					  
				   }
			       }.execute((Void[]) null);
		 }  
	   
	   public OnClickListener update = new OnClickListener()
       {
		 @Override
         public void onClick(View v)
         {
			 refresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonselector));
			 // Both lists are cleared together so their positions stay paired. The total is reset
			 // because affichagecommand adds to it rather than replacing it.
			 commands.clear();
			 menuNames.clear();
			 total = 0.00;
			 // Binding an adapter over the now empty lists blanks the screen straight away, while
			 // the reload is still running.
			 commandListView.setAdapter(new menuAdapter(getApplicationContext(), menuNames, commands));
			 affichagecommand();
         }
};
	   
	   /**
	    * Lists one row per name in menuNames and shows the commande at the same index beside it,
	    * so commands must hold at least as many entries. getItem returns the name and every row
	    * has ID 0. getView inflates a new viewcheck row on each call and does not reuse
	    * convertView.
	    */
	   public class menuAdapter extends BaseAdapter
	   {
		   ArrayList<commande> commands;
		   private Context mContext;
		   private ArrayList<String> menuNames;
		   public menuAdapter (Context c, ArrayList<String> menuNames, ArrayList<commande> commands)		
		   { 
			   this.menuNames = menuNames;
			   this.mContext = c;
			   this.commands = commands;
			   }
			   @Override
			   public int getCount(){
				   return menuNames.size();
				   }
			   @Override
			   public Object getItem(int position)
			   {
				   return menuNames.get(position);
			   }
			   
			   @Override
			   public long getItemId(int position)
			   {
				   return 0;
			   }
			   @Override
			   public View getView(int position, View convertView, ViewGroup parent)
			   {
				   View MyView = getLayoutInflater().inflate(R.layout.viewcheck, null);
				
				   TextView tv = (TextView) MyView.findViewById(R.id.textView1);
				   tv.setText(menuNames.get(position));
				   
				   TextView tv1 = (TextView) MyView.findViewById(R.id.textView2);
				   tv1.setText(commands.get(position).toString());
				   
				   return MyView;
	   }
	   }
	   
	   /**
	    * Fetches the order lines for barId and iduser. The background part only fills the task's
	    * own lists and loadedTotal. onPostExecute, on the UI thread, appends them to the
	    * activity's shared lists and rebinds the list view.
	    */
	   public void  affichagecommand() {
		   new AsyncTask<Void, Integer, Void>(){
				// collected off the UI thread, handed to the list's data in onPostExecute
				ArrayList<commande> loadedCommands = new ArrayList<commande>();
				ArrayList<String> loadedNames = new ArrayList<String>();
				double loadedTotal = 0;
				@Override
				protected Void doInBackground(Void... params){
					try {
						HttpClient client = new DefaultHttpClient();  
					         String postURL = "http://app.pub.example/checkord.php4";
					         HttpPost post = new HttpPost(postURL); 
					         List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					         params1.add(new BasicNameValuePair("id", barId));
					         params1.add(new BasicNameValuePair("id_user", iduser));
					         UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);
					         post.setEntity(ent);
					         HttpResponse responsePOST = client.execute(post);
					         HttpEntity resEntity = responsePOST.getEntity();
					         String responseBody= EntityUtils.toString(resEntity);
					         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); // Создание фабрики парсера
					         // Refuse DOCTYPE declarations where the parser supports it
					         try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (ParserConfigurationException ignored) {}
				        	 DocumentBuilder db =  dbf.newDocumentBuilder(); // Создание парсера
				        	 InputSource is = new InputSource(); // Создание потока для чтения XML
				        	 is.setCharacterStream(new StringReader(responseBody));
				        	 org.w3c.dom.Document dom = db.parse(is); // Получение объекта Document для доступа к содержимому
				        	 dom.getDocumentElement().normalize(); 
				        	 // Each line element is expected to contain name, kolvo (quantity) and
				        	 // price children.
				        	 NodeList nl = dom.getElementsByTagName("line");
				        	 if (nl.getLength()>0){  
				        		 for (int i=0; i < nl.getLength(); i++){
				                  // Each line has its own try block. If a child is missing or a
				                  // number does not parse, the exception is thrown before the
				                  // total or the lists change, so the line is skipped as a whole.
				                  try	{
				                	  Node node = nl.item(i);
				                 	  Element entry = (Element)node;
				                 	  Element name = (Element) entry.getElementsByTagName("name").item(0);
				                 	  Element koli = (Element) entry.getElementsByTagName("kolvo").item(0);
				                 	  Element price = (Element) entry.getElementsByTagName("price").item(0);
				                 	  Thread.sleep(500);
				                 	  String menu = name.getFirstChild().getNodeValue();
				                 	  String q = koli.getFirstChild().getNodeValue();
				                 	  String pr = price.getFirstChild().getNodeValue();
				                 	  // Example: a price of 12.5 and a kolvo of 2 add 25.0 to
				                 	  // loadedTotal.
				                 	  loadedTotal = loadedTotal + (Double.parseDouble(pr)*Double.parseDouble(q));
				                 	  // lastCommand is a field written from the background thread,
				                 	  // and after the loop it holds the last parsed line.
				                 	  lastCommand = new commande (q,pr);
				                 	  loadedCommands.add(lastCommand);
				                 	  loadedNames.add(menu);
				                 	     } catch(Exception e){System.out.println("empty");}}}
					} catch (Exception m) {System.out.println("error try"); m.printStackTrace();}
					   return null; };
					  protected void onPostExecute(Void result) { 
			                commands.addAll(loadedCommands);
			                menuNames.addAll(loadedNames);
			                // Adds to the current total. Refresh sets it to 0 first, and onCreate
			                // starts it at 0, so each load shows only its own sum.
			                total = total + loadedTotal;
			                // A new adapter is bound on every load rather than notifying the old
			                // one.
			                commandListView.setAdapter(new menuAdapter(getApplicationContext(), menuNames, commands));
			        		totalText.setVisibility(View.VISIBLE);
			        		// The double is joined into the text as it is, so a sum of 25 is shown
			        		// as 25.0.
			        		totalText.setText("Сумма:             " + total+" Pуб.");
					   }
				       }.execute((Void[]) null);
			}
}
