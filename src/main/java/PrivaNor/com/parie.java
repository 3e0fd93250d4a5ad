/*
 * Lets a user place a score prediction on one event. onCreate reads the locally stored card, and
 * test() picks a path from its verification status and reduction value. On the betting path,
 * equipe_play downloads an XML feed in the background and fills shared fields: id_event, team1,
 * team2, commentText and editable. send_result_to_server later posts those fields with userIdText
 * and the spinner-derived goals1 and goals2, and the reply selects a confirmation dialog or a
 * toast. Both background tasks dismiss the shared ProgressDialog in onPostExecute, so it must be
 * shown before either is started.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class parie extends Activity
{
	EditText comment=null;
	Button histoire=null;
	Button mettreparie=null;
	String a=null;
	TextView tv1=null;
	TextView tv2=null;
	TextView tv0 = null;

	/**
	 * Built with the activity as context during field initialisation, before onCreate runs.
	 */
	CarteDB cardDb = new CarteDB(this);
	carte card;

	Spinner gool1spinner=null;
	Spinner gool2spinner=null;

	/**
	 * Selected spinner indexes for the two sides, kept only to build goals1 and goals2.
	 */
	int nPos=0;
	int pers=0;

    String phone;     //local
    /**
     * -1 blocks the app, 1 allows betting, and any other value sends the user to formular; see
     * test().
     */
    int verifStatus;
	String cardReductionText;
	/**
	 * Parsed from cardReductionText in onCreate. Zero means no card, which routes test() to
	 * AlertShowinfo and makes the bet button do nothing.
	 */
	long cartReduction;

	String goals1;
	String goals2;

	String id_event; 	  // event
	String team1;
	String team2;
	String commentText;
	/**
	 * Filled from the feed's editable element. It stays null when no event parses, and null or
	 * "No" hides the betting controls.
	 */
	String editable;

    /**
     * Set in test() only on the betting path; on every other path it stays null.
     */
    String userIdText;
    int iduser;

    /**
     * Shared by both background tasks, whose onPostExecute dismisses whatever dialog this field
     * holds.
     */
    ProgressDialog dialog;


@Override
public void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
   	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    setContentView(R.layout.parier);

	gool1spinner=(Spinner)findViewById(R.id.spinner1);
		setTheme(R.style.designspinner);
		gool1spinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.combobox_people));//for change one background image
	gool2spinner=(Spinner)findViewById(R.id.spinner2);
		setTheme(R.style.designspinner);
		gool2spinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.combobox_people));//for change one background image  

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gool,
				android.R.layout.simple_spinner_item);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	gool1spinner.setAdapter(adapter);
	gool2spinner.setAdapter(adapter); 	

	//BUTTONS
	histoire=(Button) findViewById(R.id.button1);
	mettreparie=(Button) findViewById(R.id.button2);
	histoire.setOnClickListener(hist);
 	mettreparie.setOnClickListener(pari);

	comment= (EditText) findViewById(R.id.editText1);
		// The comment box only displays the event's comment; it is disabled again after it is
		// filled.
		comment.setEnabled(false);

		card=cardDb.getcarteWithPhone();
		phone = card.getPhone();
	
	tv1=(TextView) findViewById(R.id.textView2);
	tv0=(TextView) findViewById(R.id.textView3);
	tv2=(TextView) findViewById(R.id.textView4);

	//________________DATABASE____________________________________________
	//----------------getting data from local database---------------------------- 
	card=cardDb.getcarteWithPhone();
	verifStatus = card.getverif();
	cardReductionText =card.getcart_reduction();
	// Throws NumberFormatException unless the stored text is a whole number: "5" gives 5, but ""
	// or "5.0" fails and onCreate does not finish.
	cartReduction = Long.parseLong(cardReductionText);
	//---------------------------------------------------------------------------
	
	test();
 	//___________________________________________________________________________
}
	//-----------------ON CREATE THE APPLICATION------------------------------
public void test() {
	 // -1 shows the blocked dialog; 1 with a nonzero reduction shows progress and loads the event;
	 // 1 with zero reduction asks for a card; every other status opens formular.
	 if(verifStatus == -1){
		Alertblock();
	  }else{
		 if(verifStatus == 1){
			 if(cartReduction != 0){
                 // Shown before equipe_play starts because that task's onPostExecute dismisses
                 // this dialog.
                 dialog = ProgressDialog.show(this, "", "Please wait for few seconds...", true);
                 equipe_play();
                 // Runs right after the task starts. The id is only read when a bet is sent, which
                 // happens later from a click.
                 iduser = card.getIduser();
		     	 userIdText =Integer.toString(iduser);
			 }else{ 
				  	AlertShowinfo();  // necessiter form la carte
			 	 } 
		 }else{				
		  		Intent windowformular = new Intent(getApplicationContext(),formular.class);
		  		startActivity(windowformular);
			 }
	  }
	}
//_________________________________________ALERT DISPLAYS __________________________________________________
public void Alertblock()
{
   	View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null);

  	AlertDialog.Builder adb = new AlertDialog.Builder(this);
	adb.setView(alertDialogView);
  	// The button's handler is empty, so confirming only closes the dialog and the user stays on
  	// this screen without an event loaded.
  	adb.setPositiveButton(".", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which){}});
	// From here on, tv1 and tv2 point at the dialog's text views instead of the screen's.
	tv1=(TextView) alertDialogView.findViewById(R.id.textView13);
	tv2=(TextView) alertDialogView.findViewById(R.id.textView22); 
	tv1.setText("Приложение\u00a0заблокировано");
	tv2.setText("Переустановите\u00a0приложение");
	AlertDialog b = adb.create(); b.show();
   	// The dialog's button exists only after show(), so its background is set after the dialog is
   	// shown.
   	Button ok =  (Button) b.findViewById(android.R.id.button1);
		ok.setBackgroundResource(R.drawable.ok_button_touch);
}

public void AlertShowinfo()
{
	final Intent refresh = new Intent(getApplicationContext(), principal.class);

	View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null);

	AlertDialog.Builder adb = new AlertDialog.Builder(this);
	adb.setView(alertDialogView);
	adb.setPositiveButton(".", new DialogInterface.OnClickListener() 
	{
		// Confirming starts the tabbed principal screen.
		public void onClick(DialogInterface dialog, int which)
		{  startActivity(refresh); }
	});

	tv1=(TextView) alertDialogView.findViewById(R.id.textView13);
	tv2=(TextView) alertDialogView.findViewById(R.id.textView22);  
	tv1.setText("Карта");
	tv2.setText("Необходимо\u00a0оформить\u00a0дисконтную\u00a0карту");
	AlertDialog b = adb.create(); b.show();
    Button ok =  (Button) b.findViewById(android.R.id.button1);
	ok.setBackgroundResource(R.drawable.ok_button_touch);
}
	 

 //_________________________________START LISTENER FOR ACTIVITY_________________________________________________
 public  View.OnClickListener hist = new View.OnClickListener() 
 {
		public void onClick(View vv)
		{
			histoire.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_touch));
			final Intent refresh = new Intent(getApplicationContext(), historyparie.class);
			startActivity(refresh); 
		}
 };

 public  View.OnClickListener pari = new View.OnClickListener() 
 {
		public void onClick(View vv)
		{	
            // With a zero reduction the click is ignored and nothing is sent.
            if(cartReduction != 0){

			mettreparie.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_touch));
			
			nPos=0;
			// The selected index, not the item's text, becomes the goal value: index 2 gives "2".
			nPos+=gool1spinner.getSelectedItemPosition(); 
			goals1=Integer.toString(nPos);

			pers=0;
			pers+=gool2spinner.getSelectedItemPosition();
			goals2=Integer.toString(pers);

			send_result_to_server();
		}
	  }
 };


public void send_result_to_server(){

    dialog = ProgressDialog.show(this, "", "Please wait for few seconds...", true);

    new AsyncTask<Void, Integer, Void>(){
        String answer = "fail"; // the server's answer, kept when the request fails
        // Runs off the UI thread. It posts id_user, id_event, f1 and f2 as a UTF-8 form and stores
        // the raw reply body in answer, and any exception leaves answer at "fail".
        protected Void doInBackground(Void... params) {
            try {

                HttpClient client = new DefaultHttpClient();
                String postURL = "http://bets.example/set_line.php4";
                HttpPost post = new HttpPost(postURL);

                List<NameValuePair> params1 = new ArrayList<NameValuePair>();

                params1.add(new BasicNameValuePair("id_user",userIdText));
                params1.add(new BasicNameValuePair("id_event",id_event));
                params1.add(new BasicNameValuePair("f1",goals1));
                params1.add(new BasicNameValuePair("f2",goals2));

                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);

                post.setEntity(ent);
                HttpResponse responsePOST = client.execute(post);
                HttpEntity resEntity = responsePOST.getEntity();
                answer = EntityUtils.toString(resEntity);
                client.getConnectionManager().shutdown();

            } catch (Exception e) {
                e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the request, whether it succeeded or not.
            dialog.dismiss();
            // Substring test: replies such as "ok" or "ok;12" count as accepted, while "fail" or
            // any reply without "ok" shows the toast.
            if (answer.contains("ok")) {
                AlertShow();
            } else {
                Toast.makeText(parie.this, "Ставка\u00a0не\u00a0оформлена", Toast.LENGTH_LONG).show();
            }
        }

    }.execute((Void[]) null);
}

public void show_history(){}


/**
 * Confirms the bet with the stored teams and goals. For team1 "A", goals1 "2", team2 "B" and
 * goals2 "1", the text reads "A 2 <---> B 1", and OK returns to principal.
 */
public void AlertShow() {
    final Intent refresh = new Intent(getApplicationContext(), principal.class);

    View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null);

    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    adb.setView(alertDialogView);
    adb.setPositiveButton(".", new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {  startActivity(refresh); }
    });

    tv1=(TextView) alertDialogView.findViewById(R.id.textView13);
    tv2=(TextView) alertDialogView.findViewById(R.id.textView22);
    tv1.setText("Ставка оформлена");
    tv2.setText(team1 + " "+ goals1+" <---> "+team2+" "+goals2);
    AlertDialog b = adb.create(); b.show();
    Button ok =  (Button) b.findViewById(android.R.id.button1);
    ok.setBackgroundResource(R.drawable.ok_button_touch);
}

   //_____________BACK BUTTON______________________________________________
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The first back key event calls the empty onBackPressed, and the event is still passed on
    	// to the default handler.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		onBackPressed();
    	}
    	return super.onKeyDown(keyCode, event);
    }

 	@Override
 	public void onBackPressed() {
	// nothing happen after back button pressed
 	}
	//_____________________________________________________________________________________


    //_______________________PARSE FROM XML____________________________________
    public void equipe_play()

    {
        new AsyncTask<Void, Integer, Void>(){
            // Reads the feed URL from R.string.feed6 and checks for HTTP 200. It then opens a
            // second stream on the same URL and parses that stream into a DOM.
            protected Void doInBackground(Void... params) {
                try
                {
                    Log.d("error", "doc=" + 	R.string.feed6);
                    String cn = getString(R.string.feed6);
                    Log.d("error", "doc=" + cn);

                    URL url = new URL(cn);
                    URLConnection con = url.openConnection();
                    HttpURLConnection httpC = (HttpURLConnection) con;
                    int resp = httpC.getResponseCode();
                    Log.d("error", "resp=" + resp);
                    Log.d("error", "HttpURLConnection.HTTP_OK=" + HttpURLConnection.HTTP_OK);

                   if (resp == HttpURLConnection.HTTP_OK){

                       DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                       DocumentBuilder db = factory.newDocumentBuilder();
                       //инициализируем DOM модель
                       java.io.InputStream in = url.openStream();
                       Document dom = db.parse(new InputSource(in));
                       in.close();
                       httpC.disconnect();
                       dom.getDocumentElement().normalize();
                       NodeList nl = dom.getElementsByTagName("event");
                       //on parcours tous nos noeuds
                       if (nl != null && nl.getLength() > 0) {
                         // Every event overwrites the same fields, so after the loop they hold the
                         // last event that parsed. An event that fails partway can leave some
                         // fields holding an earlier event's values.
                         for (int i = 0; i < nl.getLength(); i++) {
                             // A missing team1, team2 or editable element, or one with no text
                             // child, throws here. The exception is caught per event, so the loop
                             // moves on to the next one.
                             try{
                           Node node = nl.item(i);
                           Element entry = (Element) node;
                           id_event = entry.getAttribute("id");

                           Element team1 = (Element) entry.getElementsByTagName("team1").item(0);
                           Element team2 = (Element) entry.getElementsByTagName("team2").item(0);
                           Element comm = (Element) entry.getElementsByTagName("comm").item(0);
                           Element edit = (Element) entry.getElementsByTagName("editable").item(0);

                           parie.this.team1=team1.getFirstChild().getNodeValue();
                           parie.this.team2=team2.getFirstChild().getNodeValue();
                           if (!comm.hasChildNodes()) { // an event may have no comment
                               parie.this.commentText = "";
                           } else {
                               parie.this.commentText = comm.getFirstChild().getNodeValue();
                           }
                           parie.this.editable = edit.getFirstChild().getNodeValue();

                             }catch(Exception e){
                             System.out.println("empty");
                         }
                       }
                       return null;
                     }
                  }
                }
                catch (Exception m)
                   {
                       System.out.println("error try");
                       m.printStackTrace();
                   }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread once the download finishes or fails.
                dialog.dismiss();
                // no event loaded: hide the betting controls
                if(editable == null || editable.equalsIgnoreCase("No")){
                    tv0.setVisibility(View.INVISIBLE);
                    tv1.setVisibility(View.INVISIBLE);
                    tv2.setVisibility(View.INVISIBLE);
                    comment.setVisibility(View.INVISIBLE);
                    gool1spinner.setVisibility(View.INVISIBLE);
                    gool2spinner.setVisibility(View.INVISIBLE);
                    mettreparie.setVisibility(View.INVISIBLE);
                }else{
                    // Team names go into tv1 and tv2, and the comment goes into the read-only box.
                    tv1.setText(team1);
                    tv2.setText(team2);
                    comment.setText(commentText);
                    comment.setEnabled(false);
                }
            }
        }.execute((Void[]) null);
    }
}//END ALL
