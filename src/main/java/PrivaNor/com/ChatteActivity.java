/*
 * Runs the chat screen for one bar. onCreate reads the stored card to get the user ID, takes the
 * bar ID and the sender's nickname from the intent extras, and loads the history through
 * chatte_bar. chatte_bar posts the bar ID, parses the item elements of the XML reply on a
 * background thread, and hands each one to showMessage as a bubble. The refresh button clears the
 * container and repeats that load. Sending shows the text locally first and then posts it through
 * addserveur. lastNick is shared state: each message sets it before showMessage, which compares it
 * with senderNick to pick the bubble's side.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class ChatteActivity extends Activity {
	Button send = null;
	carte card;
	/**
	 * Built during field initialisation with this activity as the context, before onCreate runs.
	 */
	CarteDB cardDb = new CarteDB(this);
	int userId;
	/**
	 * Static, so these are shared by every instance. onCreate sets them and the background tasks
	 * read them.
	 */
	static String iduser,phone;
	int counter = 0;
	static String barId;
	static String senderNick;
	String lastNick;
	String messageString;
	ImageButton refresh = null;
	ProgressDialog dialog;
	static String barr;
	EditText messageInput;
	
	private ViewGroup messagesContainer;
	private ScrollView scrollContainer;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView( R.layout.chatte );
        
        send = (Button) findViewById(R.id.button1);
        send.setOnClickListener(mss);
        
        messageInput = (EditText) findViewById(R.id.editText1);
        
        messagesContainer = (ViewGroup) findViewById(R.id.messagesContainer);
        scrollContainer = (ScrollView) findViewById(R.id.scrollContainer);
        
        refresh = (ImageButton)findViewById(R.id.imageButton1);
        refresh.setOnClickListener(update);
        
        // iduser comes from this card, so it must be read before any send can post id_user.
        card = cardDb.getcarteWithPhone();
        phone = card.getPhone();
        userId = card.getIduser();
        iduser = Integer.toString(userId);
        // Both the "bar" and "nik" extras are read without a null check. ChekingActivity puts both
        // of them when it opens this screen.
        Bundle extras = getIntent().getExtras();
        barId = extras.getString("bar");
        senderNick = extras.getString("nik");
        chatte_bar();
	}
	
	
	 public OnClickListener mss = new OnClickListener()
	    {
		 @Override
         public void onClick(View v)
         {
			 sendMessage();
         }
    };
    
    public OnClickListener update = new OnClickListener()
    {
		 @Override
	     public void onClick(View v)
	     {
			 // Swaps the button background before the reload starts.
			 refresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonselector));
			 // chatte_bar adds back every item it receives, so the old bubbles must be removed
			 // first or the history would appear twice.
			 messagesContainer.removeAllViews();
			 chatte_bar();
			 
	     }
    };
    
    private void sendMessage() {
    	// An empty field does nothing. No bubble is shown and no request is sent.
    	if (messageInput.length() > 0) {
    		messageString = messageInput.getText().toString();
            messageInput.setText("");
            Date df = new java.util.Date(); 
            // The pattern gives day, abbreviated month, four-digit year and 24-hour time, using
            // the default locale.
            String dat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(df);
            // lastNick equals senderNick here, so showMessage puts the user's own message on the
            // right.
            lastNick = senderNick;
            // The bubble is shown before the post, so it stays on screen even if sending fails. A
            // failure only produces a toast.
            showMessage( "\n    Ник:" + senderNick + "\n    " + dat + "\n     " + messageString+"  "); 
            addserveur();
    	}
    }
    
    public void addserveur() {
    	new AsyncTask<Void, Integer, Void>(){
			String message = messageString; // taken on the UI thread, before another send changes it
			// Set only after the reply body has been read. Any exception leaves it false, and
			// onPostExecute then shows the failure toast.
			boolean sent = false;
			@Override
			protected Void doInBackground(Void... params){
				try {
					HttpClient client = new DefaultHttpClient();  
				         String postURL = "http://app.pub.example/newmschat.php4";
				         HttpPost post = new HttpPost(postURL); 
				         List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				         // The form fields id, id_user and mess are sent URL-encoded as UTF-8.
				         params1.add(new BasicNameValuePair("id", barId.toString()));
				         params1.add(new BasicNameValuePair("id_user", iduser.toString()));
				         params1.add(new BasicNameValuePair("mess", message));
				         UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8); 
				         post.setEntity(ent);
				         HttpResponse responsePOST = client.execute(post);  
				         HttpEntity resEntity = responsePOST.getEntity();  
				         // The reply is read in full but its content is not inspected, so any HTTP
				         // reply counts as sent.
				         String responseBody= EntityUtils.toString(resEntity);                      
				         sent = true;
			} catch (Exception m) {System.out.println("error try"); m.printStackTrace();}
			   return null; };
			  // Runs on the UI thread, which is why the toast can be shown from here.
			  protected void onPostExecute(Void result) {
				  if (!sent) {
					  Toast.makeText(ChatteActivity.this, "Сообщение\u00a0не\u00a0отправлено", Toast.LENGTH_LONG).show();
				  }
			  } }.execute((Void[]) null);
            
    }
    
    private void showMessage(String message)
    {
    	// The bubble is built at once but added inside runOnUiThread, because chatte_bar calls
    	// this method from its background thread.
    	final TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setText("  "+message);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        final int res;
        // The comparison ignores case, so a senderNick of abc and a lastNick of ABC give the chatb
        // bubble on the right. Any other author gives the chatv bubble on the left.
        if (senderNick.toString().equalsIgnoreCase(lastNick)) {
        	res = R.drawable.chatb;
        	params.gravity = Gravity.RIGHT;
        } else {
        	res = R.drawable.chatv;
        	params.gravity = Gravity.LEFT;
        }
        	textView.setLayoutParams(params);
        
       textView.setBackgroundResource(res);
       runOnUiThread(new Runnable()
       {
    	   public void run() 
          {
    		   messagesContainer.addView(textView);
               // Scrolls to the height of the first child and then uses fullScroll, so the newest
               // bubble ends up in view. The null check covers an empty scroll view.
               if (scrollContainer.getChildAt(0) != null)
                   scrollContainer.scrollTo(scrollContainer.getScrollX(), scrollContainer.getChildAt(0).getHeight());
               scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
          }
       });
   }
    
    
    public void chatte_bar() {
    	// The dialog is always dismissed in onPostExecute, even when the request fails, because
    	// doInBackground catches every exception.
    	dialog= ProgressDialog.show(this, "", "Please wait for few seconds...", true);
	new AsyncTask<Void, Integer, Void>(){
		@Override
		protected Void doInBackground(Void... params){
			try {
				HttpClient client = new DefaultHttpClient();  
			         String postURL = "http://app.pub.example/messchat.php4";
			         HttpPost post = new HttpPost(postURL); 
			         List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			         params1.add(new BasicNameValuePair("id", barId));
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
		        	 NodeList nl = dom.getElementsByTagName("item");
		        	 if (nl.getLength()>0){  
		        		 // Messages are shown from the last item to the first
		        		 for (int i= nl.getLength() - 1; i >=0 ; i--){
		        			 // Each item has its own try block. An item with a missing timerank,
		        			 // nick or mess child, or a non-numeric timerank, prints "empty" and
		        			 // is skipped, and the remaining items are still shown.
		        			 try	{
		        				 Node node = nl.item(i);
		        				 Element entry = (Element)node;
		        				 Element heur = (Element) entry.getElementsByTagName("timerank").item(0);
		        				 Element nik = (Element) entry.getElementsByTagName("nick").item(0);
		        				 Element mess = (Element) entry.getElementsByTagName("mess").item(0);
		        				 // The pause is 500 ms per item, so ten items take at least five
		        				 // seconds while the progress dialog stays up.
		        				 Thread.sleep(500);
		        				 String tim = heur.getFirstChild().getNodeValue();
		        				 // timerank holds seconds and Date needs milliseconds, so a value
		        				 // of 60 becomes 60000 ms.
		        				 Date df = new java.util.Date( Long.parseLong(tim)*1000); 
		        				 String dat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(df);
		        				 // Set to the item's author before showMessage, so only items
		        				 // whose nick matches senderNick go to the right.
		        				 lastNick = nik.getFirstChild().getNodeValue();
		        				 String ms = mess.getFirstChild().getNodeValue();
		        				 showMessage( "\n    Ник:" + lastNick + "\n    " + dat + "\n     " + ms+"  ");       				 
		        				        				 
		        				 }
		        				 catch(Exception e)	{
		        					 System.out.println("empty");
		        		             }
		        				 } 
		        		 } }
			catch (Exception m) {System.out.println("error try"); m.printStackTrace();}
			   return null;}
			  protected void onPostExecute(Void result) { dialog.dismiss();}
	}.execute((Void[]) null); 
	
}
}
