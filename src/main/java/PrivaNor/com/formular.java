/*
 * Collects a phone number and an optional name, registers them with a web service, then confirms
 * the number through an SMS code before storing the outcome in a local database. onCreate builds
 * the screen and starts a background download that fills the spinner. The save button's listener
 * checks the two number fields through phone_incatif, then calls verify_exit_phone_numb (which
 * blocks until its request answers) and save_in_server, and combines registrStatus with
 * serverStatus to choose between the SMS path and an error dialog. The SMS path runs send_sms and
 * then windowssms, whose dialogs loop through AlertShow2 for up to three attempts and end in
 * save_in_phone with verif set to 1 or -1. All state moves between these steps through the
 * activity's fields.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class formular extends Activity {



    EditText phone = null;  // editable text for phone
    EditText indicatif = null; // editable 3 digits after (0) 
    EditText codeEditText = null;// code to verify = sms
	EditText name = null; // optional editable name
    TextView infoText=null; // hidden when the checkbox is checked
	TextView textField=null;
	CheckBox give=null;
	String enteredCodeText=null;
	/**
	 * The SMS code as an int, parsed from smsCode when the user confirms the code dialog.
	 */
	int serverCode;
	/**
	 * Text of the last userid element in the SMS request's XML answer; null when that request
	 * failed or its answer had no such element.
	 */
	String smsCode; 
	/**
	 * Static, so it is shared by every instance of this activity in the process and survives the
	 * activity being recreated. It starts at 1, AlertShow2 increments it, and AlertShow1 sets it
	 * to 10.
	 */
	static int attemptCount = 1;
	String prefix=null; // string contenant 9xx -3 premier chiffre de tel aprés 0
	String localNumber=null; // 7 chiffre apres indicatifs
	String fullPhone=null; // +7xxxxxxxxxx concatanation de deux parties= 1+2
	/**
	 * phone_incatif resets it to 0 before checking, so it only reflects the latest entry.
	 */
	int validPhone=0;   // 1 si le numero de telephone est valide
   Button save=null;
	
	/**
	 * Progress dialog shared by onCreate's list download and each save attempt; whichever
	 * background task finishes dismisses the dialog the field holds at that moment.
	 */
	ProgressDialog dialog;
	// les messages a affichage
	CharSequence promptMessage=null;
	CharSequence nameMessage=null;
	TextView dialogTitle=null;
	TextView dialogMessage=null;
	
	 Object holder=null;
	 String number=null; // pour verifier le numero de telephon  de depart
	 String strindik=null; // chaque indiactifs et numero sont sur deux chaines
	 String strinpho=null; 
	 String serverResponse; // la reponse du serveur a l'enregistrement
	 String registrResponse; // reponse a confirme la numero telephone;
	 /**
	  * These statuses start as "ok" and are overwritten only when a request gets an answer, so a
	  * request that throws leaves the value from the previous attempt.
	  */
	 String serverStatus="ok";
	 String registrStatus="ok";
	 String smsStatus="ok";
	 String fone=null; //  pour base de donné
	 
	
	 CarteDB DBgle;
     String indicat;
     
     
	 String smsResponse;
	
	 /**
	  * Set only in the unchecked branch of record, so a submission with the box ticked sends
	  * whatever value is left here: 0 before any unchecked submission.
	  */
	 int nPos=0; // position dans la liste + 1
	 /**
	  * 1 after a correct code, -1 after the third wrong one; written to the local record by
	  * save_in_phone.
	  */
	 int verif=0; //  status de tel 
	 /**
	  * Takes the value of the confirmed SMS code.
	  */
	 int iduser=0;
	 int waitCount = 1;
     int myProgress = 0;
	
	 
	 
	 Spinner restoSpinner = null; 
	  ArrayAdapter<Resto> restoAdapter;
      /**
       * Backing list of restoAdapter; items are added only on the UI thread, in ReadResto's
       * onPostExecute.
       */
      ArrayList<Resto> resto = new ArrayList<Resto>();
        String termText; 
        /**
         * Sent as the "id" parameter by save_in_server.
         */
        String regionPosText;
     
        
        
        
	
	
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      // Locking the orientation avoids recreation on rotation, which would drop the field state
      // kept between the save steps and restart the list download.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.formular);
        
       
        
        /* relier le layout a les variables correspondantes */
      
       phone=(EditText) findViewById(R.id.editText1);
	   name=(EditText) findViewById(R.id.editText2);
	   indicatif=(EditText) findViewById(R.id.editText3);
	   infoText =(TextView) findViewById(R.id.textView5);
      
	   // Setup the Spinner
	  
        restoSpinner = (Spinner) findViewById(R.id.spinner1);         
	    setTheme( R.style.designspinner );   
	    
	
		  give =(CheckBox) findViewById(R.id.checkBox1);
			give.setOnClickListener(checkBoxListener);
		
		  
		      
		save =(Button) findViewById(R.id.button1);
	    save.setOnClickListener(record);
	    
	    int layoutID = android.R.layout.simple_spinner_item;
	    // The adapter wraps the resto list itself, so items later added to that list appear once
	    // notifyDataSetChanged is called.
	    restoAdapter = new ArrayAdapter<Resto>(this, layoutID, resto);
	    restoSpinner.setAdapter(restoAdapter);
                
        // This dialog stays up until ReadResto's task finishes; its onPostExecute dismisses it.
        dialog = ProgressDialog.show(formular.this, "","Please wait for few seconds...", true);

       // Starts the download and returns at once; the spinner stays empty until the task
       // completes.
       ReadResto();
	  	
	    

			
	   
}
	
	  /* OnClickListener*/

	 public OnClickListener checkBoxListener= new OnClickListener() { // Quand checkBox est coche 
		 
		 @Override
		 public void onClick(View v) {
			 
			switch (v.getId()){ 
				 
			 case R.id.checkBox1:
			 
				// Ticking the box hides the spinner, and record then sends the current nPos
				// instead of reading a spinner position.
				if(give.isChecked()){
					infoText.setVisibility(View.INVISIBLE);
					restoSpinner.setVisibility(View.INVISIBLE);
					give.setButtonDrawable( getResources().getDrawable(R.drawable.checkbox_checked));
					
					}
				else {
					 infoText.setVisibility(View.VISIBLE);
					 restoSpinner.setVisibility(View.VISIBLE);
					 give.setButtonDrawable( getResources().getDrawable(R.drawable.checkbox));
					 }
				break;
				 
                       }
			 
		 }
		
	 };
	 /**
	  * With a valid number, the outcome depends on the two statuses: exactly one "fail" leads to
	  * the SMS step, two "fail" values show AlertShow3, and in both cases the inputs are cleared.
	  * Two "ok" values lead to no further action, and the inputs stay filled.
	  */
	 public OnClickListener record=new OnClickListener(){

		
		public void onClick(View v) {
		
			 // Either empty field ends the click with no message and no dialog.
			 if (phone.getText().length() == 0 || indicatif.getText().length() == 0)
             	return;   
			  // Used only by the fallback branches that return to principal.
			  Intent refresh = new Intent(formular.this, principal.class); 
		  // Sets validPhone and, on success, fullPhone from the two fields.
		  phone_incatif(); //je verifie le champ de indicatif et le champ de telephone
		  if(validPhone==1){   //switch for the valid number      
			  save.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_touch) );
	           // Opens the progress dialog that verify_exit_phone_numb's task dismisses once this
	           // handler has returned.
	           showdialog();
			
			  // A name was entered: both checkbox states post that name.
			  if (phone.getText().length() != 0 && name.getText().length() != 0){
		  number=fullPhone;
		  fone=fullPhone;
		    
		  if(give.isChecked() == false ){
			  
			  nPos=1;
			 // Spinner positions start at 0 and the server ids at 1, so the third entry (position
			 // 2) sends "3".
			 nPos +=restoSpinner.getSelectedItemPosition();
			 regionPosText= Integer.toString(nPos);
			
			  // This call waits until registrStatus holds the answer, and save_in_server also runs
			  // on this thread, so the check below sees this attempt's results.
			  verify_exit_phone_numb();// verifier si le numero de telephone exisent
			  save_in_server();//for save in server !!!
			  if (registrStatus.equalsIgnoreCase("fail") && serverStatus.equalsIgnoreCase("ok") ||
				 registrStatus.equalsIgnoreCase("ok") && serverStatus.equalsIgnoreCase("fail")   ) {
				  
				  
				       // send_sms must run first, because windowssms reads the smsCode and
				       // smsStatus that it sets.
				       send_sms();					
			              windowssms();
			              
			              
			              // show() in windowssms returns immediately, so the inputs are cleared
			              // while the code dialog is open; fullPhone and fone still keep the
			              // number for later steps.
			              phone.getText().clear();
			              name.getText().clear();
			              indicatif.getText().clear();
		  
	  }
	    

	  else if ( registrStatus.equalsIgnoreCase("fail") && serverStatus.equalsIgnoreCase("fail")   )  {
		  
		  AlertShow3();
		 
          phone.getText().clear();
          name.getText().clear();
          indicatif.getText().clear();
         
		  
	  }	 
			   
				   
			   
	    	  															   }
		else {
			  
			  // Box ticked: nPos is not recomputed, so it is 0 unless an earlier unchecked
			  // submission set it.
			  regionPosText= Integer.toString(nPos);
			  verify_exit_phone_numb();// verifier si le numero de telephone exisent
			  save_in_server();//for save in server !!!
		        	 
		      if  (registrStatus.equalsIgnoreCase("fail") && serverStatus.equalsIgnoreCase("ok") ||
		    		  registrStatus.equalsIgnoreCase("ok") && serverStatus.equalsIgnoreCase("fail")   ) {
	    	  
	    	 
				  
				       send_sms();					
			              windowssms();
			              
			              
			              phone.getText().clear();
			              name.getText().clear();
			              indicatif.getText().clear();
		  
	
}

		      else if ( registrStatus.equalsIgnoreCase("fail") && serverStatus.equalsIgnoreCase("fail")   )  {
		    	  
		    	  AlertShow3();
		    	 
		          phone.getText().clear();
		          name.getText().clear();
		          indicatif.getText().clear();
		         
				  
			  }		    	  
	    	  
	    	  
	     }
			  }
			  else {
				    	 number=fullPhone;
				    	  fone=fullPhone;
				  // Phone was checked as non-empty earlier and this branch means the name is
				  // empty, so only the checkbox decides. Ticked registers under a placeholder
				  // name; unticked falls through to the failure toast.
				  if (phone.getText().length() != 0 && give.isChecked() == true  && name.getText().toString().compareTo("") == 0  ){// si i ne rentrent pas du nom
				    	  // This placeholder is what save_in_server posts as fname.
				    	  name.setText("new user");
				    	  regionPosText= Integer.toString(nPos);
						  verify_exit_phone_numb();// verifier si le numero de telephone exisent
						  save_in_server();//for save in server !!!
					        
					      if ( registrStatus.equalsIgnoreCase("fail") && serverStatus.equalsIgnoreCase("ok") ||
					    		  registrStatus.equalsIgnoreCase("ok") && serverStatus.equalsIgnoreCase("fail")   ) {
				    	  
					    	 
							  
							       send_sms();					
						              windowssms();
						              
						              
						              phone.getText().clear();
						              name.getText().clear();
						              indicatif.getText().clear();
					  
				
			}

					      else if ( registrStatus.equalsIgnoreCase("fail") && serverStatus.equalsIgnoreCase("fail")   )  {
					    	  
					    	  AlertShow3();
					    	 
					          phone.getText().clear();
					          name.getText().clear();
					          indicatif.getText().clear();
					         
							  
						  }		    	  
				    
				    }
	
		  else {
			 
			  
			             
			 dialog.dismiss(); // showdialog() opened it above, and no request is made here
			 Toast.makeText( formular.this, " Регистрация\u00a0не\u00a0выполнена\u00a0 !!", Toast.LENGTH_LONG).show();
	         startActivity(refresh);
	        
			  
			   }
			  }
	
		  
		
	     }
		 else {
			 
			
			 // Wrong prefix or digit count: the progress dialog was never opened on this path, and
			 // the user is sent back to principal.
			 Toast.makeText( formular.this, " Неверное число символов\u00a0 !!", Toast.LENGTH_LONG).show();
	         startActivity(refresh);
	         
			
			 
			
		}
          
				                       
		   }
		  };
		
		
		
		

     // enregistre le telephone dans la base locale
	
	public void save_in_phone(){
		  // Loads the record returned by getcarteWithPhone, sets fone, iduser and verif on it, and
		  // writes it back under the same id. Called after a correct code and after the third
		  // wrong one.
		  CarteDB carteDB= new CarteDB(this);
		   
		  
	   	carte carteRecord =  carteDB.getcarteWithPhone();
	   		
        carteRecord.setPhone(fone);        
        carteRecord.setIduser(iduser);
        carteRecord.setverif(verif);
        
         carteDB.updateCarte(carteRecord.getId(), carteRecord);
		
		
		
	}

	/**
	 * Posts id, tel and fname as a UTF-8 form on the calling thread, so record waits for the
	 * answer. A body containing "ok" anywhere sets "ok", any other body sets "fail", and an
	 * exception leaves serverStatus unchanged.
	 */
	public void save_in_server(){
		 
		  
	     try{ 
	  HttpClient httpclient = new DefaultHttpClient();
	         String postURL = "http://api.example/get_card.php4";
	         HttpPost post = new HttpPost(postURL); 
	   
	         List<NameValuePair> params = new ArrayList<NameValuePair>(); // id, tel, fname
	   
	        
	         params.add(new BasicNameValuePair("id", regionPosText));
	         params.add(new BasicNameValuePair("tel",fullPhone ));
	         
	           
	         params.add(new BasicNameValuePair("fname", name.getText().toString()));
	         
	     	
	  
	    UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
	   
	    post.setEntity(ent);
	         
	   
	   
	     HttpResponse responsePOST = httpclient.execute(post);  
	
	     HttpEntity resEntity = responsePOST.getEntity();  
	         serverResponse = EntityUtils.toString(resEntity);
	         if(serverResponse.contains("ok")){
	         serverStatus="ok";	// le nom etait enregistre
	        
	    
	
	           }		   
	       
	         else
	        	 serverStatus="fail";
	    
	    
	     }
	     catch (Exception e) {
	           e.printStackTrace();
	   
	      }	    
	    
		  }

	 // condition a verifier si number de telephone est valide de  
	public void verify_exit_phone_numb(){
		
		// Posts only tel in the background; the get() call below makes the caller wait for
		// doInBackground, so registrStatus is set when this method returns.
		AsyncTask<Void, Integer, Void> task = (new AsyncTask<Void, Integer, Void>() {
	          
	      	@Override
      		protected Void doInBackground(Void... params) {
      			try{
          		 HttpClient httpclient = new DefaultHttpClient();
         		 String postURL = "http://api.example/registr.php4";
         		 HttpPost post = new HttpPost(postURL); 
         		 List<NameValuePair> params1 = new ArrayList<NameValuePair>();                                                                           
         		  
         		// request parameters tag="tel" ,value="+7xxxxxxxxxx"                         
         		params1.add(new BasicNameValuePair("tel",fullPhone ));
         		   
         			 	 
                    UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);                             
         			
                   post.setEntity(ent);  
                                                
                 HttpResponse responsePOST = httpclient.execute(post);  

                 HttpEntity resEntity = responsePOST.getEntity();  
                    registrResponse = EntityUtils.toString(resEntity);

                   if(registrResponse.contains("ok")){
                      registrStatus="ok";	//numero de telephon exist et valide 
                  
                   }
                   else
                     registrStatus="fail";
                
                 } catch (IOException e) {
          
                  e.printStackTrace();
                  
                 }
                 
                 return null;

      		}
              // onPostExecute is posted to the main thread, which is busy inside the click
              // handler, so it runs only after the whole save flow in record returns.
              protected void onPostExecute(Void result) {

            	  dialog.dismiss();
          
                  
     			}
	
            
                });  
	              try { // record reads registrStatus right after this call, so wait for the answer
	                  task.execute((Void[])null).get();
	              } catch (Exception e) {
	                  e.printStackTrace();
	              }
	
	}
		
	
/*_______________________________________________________________sms_______________________________________________________________*/
public void send_sms(){
		   
	   smsCode=null; // the code comes from this request's answer alone
	   try{
         HttpClient httpclient = new DefaultHttpClient();
         String postURL = "http://api.example/smsregistr.php4";
         HttpPost post = new HttpPost(postURL); 
         List<NameValuePair> params1 = new ArrayList<NameValuePair>();                                                                           
          
        // request parameters tag="tel" ,value="+7xxxxxxxxxx"                         
        params1.add(new BasicNameValuePair("tel",fullPhone ));
           
         	 
        UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);                        
             
       post.setEntity(ent);  
                                    
     HttpResponse responsePOST = httpclient.execute(post);  

     HttpEntity resEntity = responsePOST.getEntity();  
     
        // The raw body is kept because it is both parsed as XML and substring-checked for the
        // status.
        smsResponse = EntityUtils.toString(resEntity);
        String smsText=smsResponse;
   
       
       
       DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
       DocumentBuilder db=dbf.newDocumentBuilder();
      
       InputSource is=new InputSource();
           
           is.setCharacterStream(new StringReader(smsResponse));
           Document dom=db.parse(is);
           
           dom.getDocumentElement().normalize();
                                            
           // getElementsByTagName matches this name exactly, including case, so the element name
           // in the answer must be identical.
           String nName = "responce";
                                         
        
                                        
           NodeList nl = dom.getElementsByTagName(nName);
           if (nl != null && nl.getLength() > 0 ) {
                            
               // Each matching element overwrites smsCode. With two elements holding userid 1111
               // and 2222, smsCode ends as "2222".
               for (int i = 0;i<nl.getLength();i++) {
                                         
            Node node=nl.item(i);
            Element entry=(Element)node;
            
           
            
           // item(0) takes the first userid inside that element; its first child's text becomes
           // the code.
           Element nam=(Element)entry.getElementsByTagName("userid").item(0);
           smsCode=nam.getFirstChild().getNodeValue();
            
           
             }}
           else {
           // No such element: smsCode stays null, so windowssms shows the failure toast instead of
           // the code dialog.
           System.out.println("la valeur de nammes dans else ==>"+smsCode);
           System.out.println("la valeur de n.getlength() ==>"+nl.getLength());
           }

     	   
             // The status comes from the raw text, independently of whether a code was found.
             if(smsText.contains("ok")){
            smsStatus="ok";
        
             }
             else
            smsStatus="fail";
       
        }catch(Exception e)
             {
             // Any network or parse exception is only logged; smsCode stays null and smsStatus
             // keeps its previous value.
             Log.e("error de connection", e.toString()); 
             }
           
 }


public void showdialog(){ // permet d'afficher la dialogue

     // Replaces the dialog field with a new progress dialog; any earlier dialog is no longer
     // reachable through the field.
     dialog = ProgressDialog.show(formular.this, "","Please wait for few seconds...", true);
            
 }
 
 public void phone_incatif(){ // verifier les 2 parties de numero si elles sont valides tous et on rend en  12char
	 	 
	 validPhone=0; // valid only if this entry is
	 strindik=indicatif.getText().toString(); // string containing digit for indicatif 
     strinpho=phone.getText().toString();// string containing digit for phone 
     
     
 	   // Requires three digits beginning with 9: "912" matches, while "812" and "91" do not.
 	   Pattern pattern1 = Pattern.compile("^9[0-9][\\d]{1}$"); //cond 1- pour valider iidicatifs pour a9xx
		// matches() tests the whole string, so only exactly seven digits pass: "3456789" passes,
		// while "345678" and "34567890" fail.
		Pattern pattern2 = Pattern.compile("[\\d]{7}$");//cond 2- pour valider le numero de telephone soit 7 symble
 	   
		 matcher1 = pattern1.matcher(strindik);
		 matcher2 = pattern2.matcher(strinpho);
	 
	// prefix and localNumber change only on a match, so a failing part keeps the previous value;
	// fullPhone is rebuilt only when both match.
	if (matcher1.matches())
    	prefix = strindik;
	
	 
	if(matcher2.matches())
	   localNumber = strinpho;
	
	
	  if (matcher1.matches() && matcher2.matches()){
		      // "912" and "3456789" give "+79123456789", 12 characters.
		      fullPhone = "+7"+prefix + localNumber;   // le numero de telephone complet
  validPhone= 1; // si le numero est correcte 
        	
  }

		        
 }
 Matcher matcher1;
		
 Matcher matcher2;
     

	
 /*________________________________________read resto poll__________________________*/	
     
 private void ReadResto() {
	
	// Downloads the XML at the URL in R.string.feed1. For each item element, it takes the text of
	// the item's first name child as one spinner entry.
	AsyncTask<Void, Integer, Void> task = (new AsyncTask<Void, Integer, Void>() {
        ArrayList<Resto> loaded = new ArrayList<Resto>(); // handed to the spinner's list on the UI thread
        
       	@Override
 		protected Void doInBackground(Void... params) { 
          
	      		
       
           
      		Integer ires=0;
      		
            try {
								
				URL url;  
				Log.d("error", "doc="+R.string.feed1);			
				url = new URL(getString(R.string.feed1));
				Log.d("error", "doc="+url);		
				URLConnection con = url.openConnection();
				HttpURLConnection httpC = (HttpURLConnection) con;
				int resp = httpC.getResponseCode();
                Log.d("error", "resp="+resp);		
				// Any status other than 200 adds nothing, so the spinner stays empty although the
				// dialog is still dismissed.
				if(resp == HttpURLConnection.HTTP_OK){
					InputStream in = httpC.getInputStream();
					DocumentBuilder db =
					DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Log.d("error", "doc="+db);		
					Document dom = db.parse(in);
					in.close();
					Log.d("parse", "dom="+dom);	
					Element docEle = dom.getDocumentElement();
						
					String nName = "item";
					// getElementsByTagName searches all descendants, not only direct children of
					// the root.
					NodeList nl = docEle.getElementsByTagName(nName);
					if (nl != null && nl.getLength() > 0 ) {
		                for (int i = 0;i<nl.getLength();i++) {
		                	
		                	ires++;
		                	publishProgress(ires);
		                    									
                               Element entry=(Element)nl.item(i);
		                            
                              Element name=(Element)entry.getElementsByTagName("name").item(0);
                                 // A name element with no child node throws here; the catch below
                                 // ends the loop, and the items already parsed are still shown.
                                 String namme=name.getFirstChild().getNodeValue();
                                  
                               Resto resto_item = new Resto(namme);
				                   loaded.add(resto_item);               
		                			 
		                		  }
		                	
		                }
					else {
						// With no item elements, a single placeholder entry is added instead.
						Resto resto_item = new Resto("не подключайте");
		                loaded.add(resto_item);  
					}
		  						
				}
				httpC.disconnect();
                	
				
            }	
				
             catch (Exception e) {
				// After any exception, onPostExecute still runs and adds the items collected so
				// far.
				e.printStackTrace();
				
			}
            return null;
			}
              protected void onPostExecute(Void result) {
            	 	dialog.dismiss();
            	 	// The shared list is changed only here, on the UI thread, and the adapter is
            	 	// told afterwards.
            	 	resto.addAll(loaded);
            	 	restoAdapter.notifyDataSetChanged();
	       
     			}
	
            
                });  
	            // Not waited on, unlike the task in verify_exit_phone_numb; onCreate continues at
	            // once.
	            task.execute((Void[])null); 
	      		
}
 
 /**
  * The typed code as an int; 0 when the field is left empty.
  */
 int enteredCode;
/*_______________________________________________________________windowssms_______________________________________________________________*/
 
	public void windowssms(){ 
		if (smsCode == null || smsStatus.equalsIgnoreCase("fail")) { // the SMS request failed: there is no code to ask for
			Toast.makeText( formular.this, " Регистрация\u00a0не\u00a0выполнена\u00a0 !!", Toast.LENGTH_LONG).show();
			return;
		}
		
		 // The layout is inflated fresh on each call, so every attempt starts with an empty field.
		 final View alertDialogView = LayoutInflater.from(formular.this).inflate(R.layout.code, null);
		 AlertDialog.Builder adb = new AlertDialog.Builder(formular.this);

		 adb.setView(alertDialogView);
		  adb.setCancelable(false); // disable back button
		   		 
		  adb.setPositiveButton(".", new DialogInterface.OnClickListener()  {
	             public void onClick(DialogInterface dialog, int which) {
	                               
	            	  			
	            	// Looked up in this dialog's own view, not the activity layout, which has its
	            	// own editText1.
	            	codeEditText= (EditText) alertDialogView.findViewById(R.id.editText1);
	           		//convert text variable to string
	           		enteredCodeText=codeEditText.getText().toString(); 
	           		
	           		//check to make sure user has typed something in first
	          		if (enteredCodeText.compareTo("") == 0){
	           		// An empty entry therefore matches only if smsCode is "0".
	           		enteredCode = 0;// if no value is entered assign zero
	           	      	}
	           		//comparez theentered verification code with server number
	          		else
	                enteredCode=Integer.valueOf(enteredCodeText);
	                
	                // Both sides are compared as ints, so "0123" typed against "123" counts as a
	                // match.
	                serverCode=Integer.valueOf(smsCode);
	               
	                
	                	// On a match, the code value (say 4821) also becomes iduser, and the local
	                	// record is saved with verif 1.
	                	if (serverCode == enteredCode){
	                		 verif=1;
	                        iduser=serverCode; 
	  
	                      save_in_phone();  
	                		AlertShow1();
	                	}
						else { 
							
							// attemptCount is 3 only on the third wrong code, because AlertShow2
							// raised it to 2 and then 3 before the second and third prompts.
							if (attemptCount == 3) { 
							     verif=-1;
		                       
		                    	save_in_phone();   
		                    	Alertblock();
		                    	}
			    			
							// Shown even after the block dialog; its button then raises
							// attemptCount to 4, which matches no case, so no further prompt
							// appears.
							AlertShow2();
	                			 
	                	}
	                   																					
	                }
		     });
		  

         	 
		  
		  
		     
AlertDialog b = adb.create();
	            b.show(); 
	            
      ((Button)b.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.next_button_touch);
   
              
        			 }

	
	/*_______________________________________________________________окошки уведомления_______________________________________________________________*/	
	
	
	
	 
	public  void AlertShow1(){
		
		
		
		// testservice starts as soon as this dialog is built, before the user presses OK.
		Intent refresh = new Intent(getApplicationContext(), principal.class); 
		Intent startServiceIntent = new Intent(formular.this, testservice.class);     
		  startService(startServiceIntent);     
			
			
			 
			
		                    
		  
		  
		
			final View alertDialogView = LayoutInflater.from(formular.this).inflate(R.layout.dialogwindows, null);
			 AlertDialog.Builder adb = new AlertDialog.Builder(formular.this);

			 adb.setView(alertDialogView);
			  adb.setCancelable(false); // disable back button
			   		
			 adb.setPositiveButton(".", new DialogInterface.OnClickListener()  {
		             public void onClick(DialogInterface dialog, int which) {
		            	 
		           	
		            	 // 10 matches neither case in AlertShow2, so no later wrong-code dialog
		            	 // can reopen the prompt.
		            	 attemptCount=10;
		            	 startActivity(refresh);
		            	                              											
		             }  
			  
		  });
	
			 
		   dialogTitle=(TextView) alertDialogView.findViewById(R.id.textView13);
		   dialogMessage=(TextView) alertDialogView.findViewById(R.id.textView22);
			 
			 dialogTitle.setText("Запрос на карту оформлен");
   		     dialogMessage.setText("с вами свяжутся по указанному номеру. Спасибо. ");
	          	 
	                                 
	   AlertDialog b = adb.create();
	               b.show();           	
	               
	          ((Button)b.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.ok_button_touch);
	    
		}
	
	
	
/**
 * Each press of OK raises attemptCount and, while it is 2 or 3, reopens the code prompt.
 */
public  void AlertShow2(){
		
	   		
		final View alertDialogView = LayoutInflater.from(formular.this).inflate(R.layout.dialogwindows, null);
	 AlertDialog.Builder adb = new AlertDialog.Builder(formular.this);

	 adb.setView(alertDialogView);
	  adb.setCancelable(false); // disable back button
	 
	 adb.setPositiveButton(".", new DialogInterface.OnClickListener()  {
       public void onClick(DialogInterface dialog, int which) {
      	 		 
              attemptCount++;
			    		 // Starting from 1: the first wrong code leads to 2 and a prompt, the
			    		 // second to 3 and a prompt, and the third to 4 with no case matched.
			    		 switch (attemptCount) {
                    
                         case 2:
                       	  windowssms();
                       	    break;
                       case 3:
                       	 windowssms();
                       	   break;
                      
               }
      	   		
      	   	        				                       	              											
       }  
	  
});
	
	 
 dialogTitle=(TextView) alertDialogView.findViewById(R.id.textView13);
 dialogMessage=(TextView) alertDialogView.findViewById(R.id.textView22);
	 
	 dialogTitle.setText("неправильный код... !!!");
		     dialogMessage.setText("Неверно\u00a0ввели\u00a0значение\u00a0кода\u00a0...");
    	 
                       
AlertDialog b = adb.create();
     b.show();           	
     
((Button)b.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.ok_button_touch);

	}



public  void AlertShow3(){
	
  // OK returns the user to principal.
  Intent refresh = new Intent(getApplicationContext(), principal.class); 
	   		
	final View alertDialogView = LayoutInflater.from(formular.this).inflate(R.layout.dialogwindows, null);
 
 AlertDialog.Builder adb = new AlertDialog.Builder(formular.this);

 adb.setView(alertDialogView);
  adb.setCancelable(false); // disable back button
 
 adb.setPositiveButton(".", new DialogInterface.OnClickListener()  {
   public void onClick(DialogInterface dialog, int which) {
  	   		
	   startActivity(refresh);
   		                       	              											
   }  

});


 dialogTitle=(TextView) alertDialogView.findViewById(R.id.textView13);
 dialogMessage=(TextView) alertDialogView.findViewById(R.id.textView22);
 
 dialogTitle.setText("Неверное значение параметра - tel");
	    // number holds the full number built for this attempt, for example "+79123456789".
	    dialogMessage.setText("Неверное число символов--> "+number);
	   
	    
                   
AlertDialog b = adb.create();
         b.show();           	
 

((Button)b.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.ok_button_touch);

}



/**
 * Unlike the other dialogs, this one is not made non-cancelable, and its button only closes it.
 */
public  void Alertblock(){
	
	 				
	final View alertDialogView = LayoutInflater.from(formular.this).inflate(R.layout.dialogwindows, null);
 
 AlertDialog.Builder adb = new AlertDialog.Builder(formular.this);

 adb.setView(alertDialogView);
  
   
 adb.setPositiveButton(".", new DialogInterface.OnClickListener()  {
   public void onClick(DialogInterface dialog, int which) {
  	   		
	   
   		                       	              											
   }  

});


 dialogTitle=(TextView) alertDialogView.findViewById(R.id.textView13);
 dialogMessage=(TextView) alertDialogView.findViewById(R.id.textView22);
 
 dialogTitle.setText("Приложение\u00a0заблокировано");
	    dialogMessage.setText("Переустановите\u00a0приложение\u00a0");
	   
                 
AlertDialog b = adb.create();
         b.show();           	
 

((Button)b.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.ok_button_touch);

}


/* desactiver le bouton back*/
public boolean onKeyDown(int keyCode, KeyEvent event){
	// Back ends in the empty onBackPressed, both here and through the default key handling, so the
	// screen stays open.
	if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			onBackPressed();
	}
		return super.onKeyDown(keyCode,event);
}
	public void onBackPressed() {
			//prevent back press
	}


}
