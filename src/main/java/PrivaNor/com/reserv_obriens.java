/*
 * Lets the user book a table. onCreate sets up the two spinners and shows a progress dialog.
 * ReadResto then downloads an XML feed of restaurant names in the background, and when it finishes
 * it fills the restaurant spinner and closes that dialog. Pressing the button copies the spinner
 * choices and the picked date into string fields, and send_reserve_to_server posts them with the
 * phone number read from the local card store. The reply is reduced to "ok", "fail" or nothing,
 * and that picks one of two dialogs or a toast; both dialogs lead on to principal.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class reserv_obriens extends Activity {
String phone;
EditText comment=null;
String resultStatus;
int year;
int month;
int day;
int barPosition=0;
int personCountValue = 0;
String reserveId;
String personCount;
String dayText;
String monthText;
String yearText;
Button  send_reserve = null;
TextView tv1 =null;
TextView tv2 =null;
String serverResponse;
String commentText=null;
ProgressDialog dialog;
String statusText="ok";
DatePicker  datePicker;
carte card;
CarteDB cardDb = new CarteDB(this);
	Spinner spinner_humain = null;
	Spinner restoSpinner = null;
	ArrayAdapter<Resto> restoAdapter;
	/**
	 * resto is the list the adapter shows. It starts empty and is filled only in ReadResto's
	 * onPostExecute, which then calls notifyDataSetChanged so the spinner redraws.
	 */
	ArrayList<Resto> resto = new ArrayList<Resto>();
	@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
setContentView(R.layout.reser_obriens);
restoSpinner = (Spinner)findViewById(R.id.spinner1);	
setTheme(R.style.designspinner); 
restoSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.combobox_bar));   
spinner_humain = (Spinner)findViewById(R.id.spinner2);
setTheme(R.style.designspinner); 
spinner_humain.setBackgroundDrawable(getResources().getDrawable(R.drawable.combobox_people));
ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        this, R.array.person_array, android.R.layout.simple_spinner_item);
adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
spinner_humain.setAdapter(adapter);
send_reserve = (Button)findViewById(R.id.button1);
comment = (EditText)findViewById(R.id.editText1);

send_reserve.setOnClickListener(reserve);


int layoutID = android.R.layout.simple_spinner_item;

    restoAdapter = new ArrayAdapter<Resto>(this, layoutID, resto);

    restoSpinner.setAdapter(restoAdapter);
    // This dialog is closed by ReadResto's onPostExecute once the feed load ends, whether or not
    // any restaurant was read.
    dialog = ProgressDialog.show(reserv_obriens.this, "", "Please wait for few seconds...", true); 
    // Assumes the local store already holds a card: its phone is read at once and later sent as
    // tel with every reservation.
    card=cardDb.getcarteWithPhone();
   
    phone= card.getPhone();
    datePicker = (DatePicker) findViewById(R.id.datePicker1);
    ReadResto(); 
	}

	public View.OnClickListener reserve = new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        
	        send_reserve.setBackgroundDrawable(getResources().getDrawable(R.drawable.reserve_button_touch));
	        barPosition=1;
	        // Spinner positions start at 0 while the ids sent start at 1, so position 1 is sent as
	        // id "2". With an empty list getSelectedItemPosition gives -1, and the id becomes "0".
	        barPosition=barPosition+restoSpinner.getSelectedItemPosition() ;
	        reserveId=Integer.toString(barPosition);
	        personCountValue = 1;
	        // Party size uses the same offset: position 0 is sent as kol "1" and position 3 as
	        // "4".
	        personCountValue=personCountValue+spinner_humain.getSelectedItemPosition() ;
	        personCount=Integer.toString(personCountValue);
	        commentText=comment.getText().toString();
	        dayText=(Integer.toString(datePicker.getDayOfMonth()));
	        // DatePicker months run from 0 to 11, so March (2) is sent as mm "3".
	        monthText=(Integer.toString(datePicker.getMonth()+1));
	        yearText =(Integer.toString(datePicker.getYear())); 
	        // All request values are fixed in fields here, before the background task reads them.
	        send_reserve_to_server();
		}};

		public void send_reserve_to_server() {
			resultStatus = null; // only this request's answer decides what the user is told
			new AsyncTask<Void, Integer, Void>(){	
				

				@Override
				protected Void doInBackground(Void... params) {
					 try {
					HttpClient client = new DefaultHttpClient();  
				    String postURL = "http://api.reservations.example/rezerv.php4";
				    HttpPost post = new HttpPost(postURL); 
				    
				    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				    params1.add(new BasicNameValuePair("id", reserveId));
				    params1.add(new BasicNameValuePair("tel", phone));
				    params1.add(new BasicNameValuePair("kol", personCount));
				    params1.add(new BasicNameValuePair("comm", comment.getText().toString()));
				    params1.add(new BasicNameValuePair("dd", dayText));
				    params1.add(new BasicNameValuePair("mm", monthText));
				    params1.add(new BasicNameValuePair("yy", yearText));
		            // Form values are encoded as UTF-8, so non-ASCII comment text arrives intact.
		            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);
		       
		             post.setEntity(ent);
		             HttpResponse responsePOST = client.execute(post);  
		             HttpEntity resEntity = responsePOST.getEntity();
		            serverResponse = EntityUtils.toString(resEntity);


					// These are substring tests and "ok" is tried first, so a body containing both
					// words counts as success. A body with neither word leaves resultStatus null.
					if(serverResponse.contains("ok")){

					statusText="ok";
					resultStatus=statusText;
					} else if(serverResponse.contains("fail")) {
						statusText="fail";
					resultStatus=statusText;
					}
					 } catch (Exception e) {
			    e.printStackTrace();
			}
					return null;
				}
				protected void onPostExecute(Void re) { 
			dialog.dismiss();
					// resultStatus stays null when the request failed
					if("ok".equalsIgnoreCase(resultStatus)){
					 AlertShow();
					} else if ("fail".equalsIgnoreCase(resultStatus)){
						AlertShowfail();
					} else {
						// Also reached when the reply held neither "ok" nor "fail".
						Toast.makeText(reserv_obriens.this, "Заказ\u00a0не\u00a0оформлен", Toast.LENGTH_LONG).show();
					}
					
					
				}									
		}.execute((Void[]) null);
		}
		
		
		/**
		 * The network fetch and XML parse run off the UI thread; only onPostExecute touches the
		 * adapter's list.
		 */
		private void ReadResto() {
			new AsyncTask<Void, Integer, Void>(){
				ArrayList<Resto> loaded = new ArrayList<Resto>(); // handed to the spinner's list on the UI thread

				@Override
				protected Void doInBackground(Void... params) {
					
					try {	
						Integer ires = 0;
						Log.d("error","doc="+R.string.feed1);
						String feedUrl =  getString(R.string.feed1);
						Log.d("error","doc="+feedUrl);
						URL url = new URL(feedUrl);
						URLConnection con = url.openConnection(); 
						HttpURLConnection httpConnection = (HttpURLConnection)con; 
						int resp = httpConnection.getResponseCode();
						Log.d("error","resp="+resp);
						// Any other status skips parsing, so loaded stays empty and the spinner
						// ends up with no entries.
						if ( resp == HttpURLConnection.HTTP_OK ){
							InputStream in = httpConnection.getInputStream();
							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
							DocumentBuilder db = dbf.newDocumentBuilder();
							Log.d("error","doc="+db);
							Document dom = db.parse(in);
							in.close();
							Log.d("parse","dom="+dom);
							Element docEle = dom.getDocumentElement();
							NodeList nl = docEle.getElementsByTagName("item");
							
							if(nl != null && nl.getLength() > 0) {
								for(int i = 0 ; i < nl.getLength();i++) {
									
									ires++;
                                      publishProgress(ires);
									Element entry = (Element)nl.item(i);
									  //get the Name element
									Element namme = (Element)entry.getElementsByTagName("name").item(0);
								    	String namme1 = namme.getFirstChild().getNodeValue();

								    Resto Rs = new Resto( namme1);
								    	loaded.add(Rs);
									
								 }
								
							}else {
								// When the feed has no item elements, the spinner holds exactly
								// this one entry.
								Resto Rs = new Resto( "не подключайте");
						    	loaded.add(Rs);								
							}
							
							 
							
						} 
						httpConnection.disconnect();
				       }catch (Exception e) {
					e.printStackTrace();
				}
					return null;
				

					
				
				}
				
				protected void onPostExecute(Void result) {
		        	dialog.dismiss();
					 // The names are appended rather than replaced. The list starts empty, so
					 // after one load it holds just the feed's names.
					 resto.addAll(loaded);
					 restoAdapter.notifyDataSetChanged();

				 }
			
			}.execute((Void[]) null);
		}

	
	public void AlertShow(){
		 final Intent refresh = new Intent(this.getApplicationContext(), principal.class);		
		  View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null);
		  AlertDialog.Builder adb = new AlertDialog.Builder(this);
		  adb.setView(alertDialogView);
		  adb.setPositiveButton(".", new DialogInterface.OnClickListener() {  
		  public void onClick(DialogInterface dialog, int which) {  
			  startActivity(refresh);	
		  }  
		  });  
		  
		  
		  tv1=(TextView)alertDialogView.findViewById(R.id.textView13);
		  tv2=(TextView)alertDialogView.findViewById(R.id.textView22) ;  
		  tv1.setText("Заказ оформлен");
		  // The date shown is read from the picker when the dialog opens, not taken from the
		  // values that were sent.
		  tv2.setText("С вами свяжутся через 5 минут. Спасибо.." + " Дата заказа : "  + datePicker.getDayOfMonth() +"/" +(datePicker.getMonth() + 1)+"/"+datePicker.getYear());
		  

		  AlertDialog alert = adb.create();
		  alert.show();
		 // The positive button exists only once show() has run, so its background is set
		 // afterwards.
		 Button okButton = (Button) alert.findViewById(android.R.id.button1);
		 okButton.setBackgroundResource(R.drawable.ok_button_touch);
}
	
	
	/**
	 * Same dialog as AlertShow but with the failure texts. It is shown when the reply contained
	 * "fail" but not "ok".
	 */
	public void AlertShowfail(){
		 final Intent refresh = new Intent(this.getApplicationContext(), principal.class);
		  View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null);
		  AlertDialog.Builder adb = new AlertDialog.Builder(this);
		  adb.setView(alertDialogView);
		  adb.setPositiveButton(".", new DialogInterface.OnClickListener() {  
		  public void onClick(DialogInterface dialog, int which) { 
		  startActivity(refresh);		
		  }  
		  });  
		  tv1=(TextView)alertDialogView.findViewById(R.id.textView13);
		  tv2=(TextView)alertDialogView.findViewById(R.id.textView22) ;  
		  tv1.setText("Заказ не оформлен");
		  tv2.setText("Лимит\u00a0резервов\u00a0исчерпан.");

		  AlertDialog alert = adb.create();
		  alert.show();
		 Button okButton = (Button) alert.findViewById(android.R.id.button1);
		 okButton.setBackgroundResource(R.drawable.ok_button_touch);
}

}
