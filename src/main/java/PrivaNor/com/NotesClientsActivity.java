/*
 * Lets a user rate an order's cooking and service with two rating bars and a free-text comment,
 * then posts the rating to a server. onCreate takes the user id from the card returned by the
 * database, and the order code and bar name from the launching intent. The send listener copies
 * the widget values into string fields, and the background task reads those fields to build a form
 * post. The server's reply decides between a confirmation dialog leading to the note list and a
 * failure toast, while a progress dialog covers the wait.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NotesClientsActivity  extends Activity	{

	
	/**
	 * Created during construction with this activity as its context, before onCreate has run.
	 */
	CarteDB cardDatabase = new CarteDB(this);	
	carte card; 	
	EditText commentaire = null;
	Button sendnote = null;
	TextView titleView = null;
	TextView messageView = null;
	int userId;
	int nPos = 0;
	
	/**
	 * Filled by the send listener on the UI thread before the task starts, and afterwards only
	 * read by doInBackground.
	 */
	String barId;
    String barLabel;
    String userIdText;
    String orderCode;
    String orderRef;
    String barName;
    String cookRating;
    String serviceRating;
    String comment;
	ProgressDialog progressDialog; 
	RatingBar cookBar;
	RatingBar serviceBar;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
    	setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        // set layout

        setContentView(R.layout.note_client);   
        
        
        sendnote 		 = (Button) findViewById(R.id.button1); 
        sendnote.setOnClickListener(send);
                
        commentaire = (EditText) findViewById(R.id.editText1);
                
        cookBar = (RatingBar)  findViewById(R.id.ratingBar1);
        serviceBar = (RatingBar)  findViewById(R.id.ratingBar2);
        
        
        // The user id is read straight from the returned card, so a card must exist when this
        // screen opens.
        card = cardDatabase.getcarteWithPhone(); 
        
        userId = card.getIduser();

        // getExtras() is used unguarded, so the starting intent must carry both the "order" and
        // "bar" extras.
        orderCode = this.getIntent().getExtras().getString("order");
        barName = this.getIntent().getExtras().getString("bar");
    }
    
    
  public View.OnClickListener send = new View.OnClickListener() {
        

	@Override
	public void onClick(View view) {
		sendnote.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_button_touch));
    	
	    // collect the rating data to send
  		barId   = barName;
		// The bar name itself is what goes out in the "id" form field.
		userIdText = Integer.toString(userId );
		orderRef  = orderCode;
		comment = commentaire.getText().toString();
		// getRating returns a float, so three and a half stars is sent as "3.5" and four stars as
		// "4.0".
		cookRating = String.valueOf(cookBar.getRating());
		serviceRating = String.valueOf(serviceBar.getRating());
 
    	send_note_to_server(); // its answer shows AlertShow, once the server has the rating

	    }
	};
	
	/**
	 * Confirms a rating the server accepted. The dialog's only button starts NoteListeActivity.
	 */
	public void AlertShow() {
		final Intent refresh = new Intent(this, NoteListeActivity.class);
		
		LayoutInflater li = LayoutInflater.from(this);
    	
		View alertDialogView = li.inflate(R.layout.dialogwindows, null);
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
				 		
		adb.setView(alertDialogView);
		
		adb.setPositiveButton(".", new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    { 
		    	startActivity(refresh);    
		        return;
		    }
		});
		
		titleView = (TextView) alertDialogView.findViewById(R.id.textView13);
		messageView = (TextView) alertDialogView.findViewById(R.id.textView22);
		 
		titleView.setText("Оценка");
		messageView.setText("Оценка\u00a0Выставлена.. Спасибо.");

				 
		final AlertDialog alert = adb.create();
		alert.show();

		// The positive button only exists once the dialog is shown, so its background is set after
		// show().
		final Button button = (Button) alert.findViewById(android.R.id.button1);
		button.setBackgroundResource(R.drawable.ok_button_touch);

	}
	
	
	
	public void send_note_to_server() {
		
		// Indeterminate and shown before the task starts. onPostExecute dismisses it whatever the
		// outcome.
		progressDialog = ProgressDialog.show(NotesClientsActivity.this, "", "Please wait for few seconds...", true);
		
		new AsyncTask<Void, Integer, Void>(){
			String answer = "fail"; // the server's answer, kept when the request fails
			
			@Override
			protected Void doInBackground(Void... params) {
	
				try{
	                HttpClient client = new DefaultHttpClient();
	                String postURL = "http://ratings.example/makerank.php4";
	                HttpPost httppost = new HttpPost(postURL);
	                
	                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	 
	                
	                // The server reads these exact keys, with id_user carrying the numeric user id
	                // as text.
	                nameValuePairs.add(new BasicNameValuePair("id", barId));
	                nameValuePairs.add(new BasicNameValuePair("id_user", userIdText));
	                nameValuePairs.add(new BasicNameValuePair("order", orderRef));
	                nameValuePairs.add(new BasicNameValuePair("cit", cookRating));
	                nameValuePairs.add(new BasicNameValuePair("serv", serviceRating));
	                nameValuePairs.add(new BasicNameValuePair("comm", comment));
	                
	                // UTF-8 encoding lets a comment with non-ASCII characters reach the server
	                // intact.
	                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
	                httppost.setEntity(formEntity);
	       
	                HttpResponse responsePOST = client.execute(httppost); 
	                answer = EntityUtils.toString(responsePOST.getEntity()); 
	                client.getConnectionManager().shutdown();
	            }
	            catch(Exception e){
	            	// Any failure is only logged. answer keeps "fail", and onPostExecute then
	            	// shows the toast.
	            	e.printStackTrace();
	            }
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result){	
				
				// Runs on the UI thread after doInBackground returns, so it may touch the dialogs.
				progressDialog.dismiss();
				// A substring test, so any reply containing "ok" anywhere counts as success, while
				// the default "fail" does not.
				if (answer.contains("ok")) {
					AlertShow();
				} else {
					Toast.makeText(NotesClientsActivity.this, "Оценка\u00a0не\u00a0выставлена", Toast.LENGTH_LONG).show();
				}
			}

		}.execute((Void[]) null);
}
    
}
