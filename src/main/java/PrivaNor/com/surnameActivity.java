/*
 * Asks the user for a nickname and stores it on the server before moving on to ChekingActivity.
 * onCreate takes the "bar" extra, and the user id from the local card store. The button posts the
 * nick with that id in a background task. Only an "ok" in the reply starts the next screen, and
 * "bar" is passed through. Back presses are swallowed, so saving a nick is the way forward.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class surnameActivity extends Activity{
	Button valid=null;
	EditText nickInput=null;
	ProgressDialog dialog;
	String serverResponse;
	carte card;
	CarteDB cardDb= new CarteDB(this);
	String userIdText;
	int userId;
	String barName;
	String nickStatus;
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	setContentView(R.layout.surname);	
	valid=(Button)findViewById(R.id.button1);
	valid.setOnClickListener(ok);
	nickInput=(EditText)findViewById(R.id.editText1);
	// The launching intent must carry extras holding "bar"; without extras getExtras() returns
	// null and this line throws.
	barName = getIntent().getExtras().getString("bar");
	card=cardDb.getcarteWithPhone();
userId= card.getIduser();
// The id is turned into a string once here because the form sends only string values.
userIdText = Integer.toString(userId);
} 

	 public View.OnClickListener ok = new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	// An empty field never reaches the server, but text made only of spaces still
	        	// counts as a nick.
	        	if (nickInput.getText().length() != 0) {
	                ajoutnik();
	             } else {
	                Toast message = Toast.makeText(getApplicationContext(),"Добавьте Ник",Toast.LENGTH_SHORT);     
	                message.show();
	             }
	        	
	        }
	    };
	    
	    public void ajoutnik() {
	    	dialog = ProgressDialog.show(surnameActivity.this, "", "Please wait for few seconds...", true); 
	   		  new AsyncTask<Void, Integer, Void>(){	
	    		 
	  				@Override
	    			protected Void doInBackground(Void... params) {
	    				 try {
	    						HttpClient client = new DefaultHttpClient();  
	    					    String postURL = "http://api.reservations.example/setnick.php4";
	    					    HttpPost post = new HttpPost(postURL); 
	    					      
	    					    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
	    					    params1.add(new BasicNameValuePair("nick", nickInput.getText().toString()));
	    					    params1.add(new BasicNameValuePair("id_user", userIdText));
	    				            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);
	    				       
	    				             post.setEntity(ent);
	    				             HttpResponse responsePOST = client.execute(post);  
	    				             HttpEntity resEntity = responsePOST.getEntity();
	    				            serverResponse = EntityUtils.toString(resEntity);

	    							// Any body that contains "ok" anywhere counts as success.
	    							// Everything else, an error page included, counts as failure.
	    							if(serverResponse.contains("ok")){

	    							nickStatus="ok";
	    							
	    							} else  {
	    								nickStatus="fail";
	    							
	    							}
	    				            
	    									
	    				             
	    		  			} catch (IOException e) {
	    						// An IOException leaves nickStatus as it was, which is null on the
	    						// first try, so onPostExecute shows the failure toast.
	    						e.printStackTrace();
	    					}
	    				return null;
	    				}							
	 
	  			protected void onPostExecute(Void result) {
				dialog.dismiss();
				if (!"ok".equals(nickStatus)) { // the nick was not saved: the user is asked again
					Toast.makeText(getApplicationContext(),"Ник\u00a0не\u00a0сохранён",Toast.LENGTH_SHORT).show();
					return;
				}
                Intent refresh = new Intent(surnameActivity.this.getApplicationContext(), ChekingActivity.class); 
                refresh.putExtra("bar", barName);
                startActivity(refresh);
	  				
	  			}
	  			
	  	}.execute((Void[]) null);
}
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	      if ((keyCode == KeyEvent.KEYCODE_BACK)
	          && event.getRepeatCount() == 0) {
	         // Back with repeat count 0 goes to the empty onBackPressed below. super.onKeyDown
	         // still runs for every key, and its back handling also ends in that empty method, so
	         // back does not close this screen.
	         onBackPressed();
	      }
	      return super.onKeyDown(keyCode, event);
	    }
	    @Override    
	    public void onBackPressed() {
	      return;
	  }
	    }
