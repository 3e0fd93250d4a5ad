/*
 * Home screen whose options menu opens the app's sections, gated by the stored card's verification
 * value. On the first onCreate in a process it inserts a card row and, when the store then holds
 * two or more, calls removeCarteWithID; every onCreate then reads verified through
 * getcarteWithPhone. A value of -1 blocks every known menu item with an alert, 1 opens the chosen
 * section, and any other value sends the user to formular. The back key is caught and answered
 * with a dialog instead of closing the screen.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

public class PrivanorActivity extends Activity {

	private boolean back_answer=false;
	Button bnews=null;
	Button bcarte=null;
	Button bnotes=null;
	Button breser=null;
	Button bredu=null;
	carte card;
	int verified;
	String statusText;
	/**
	 * Static, so it counts creations across all instances in the process; the card insert runs
	 * only while it is still 0.
	 */
	static int createCount=0;
	static int savedCount;
	String x=null;
	CarteDB cardDatabase=new CarteDB(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);
		
		if (createCount==0){
			cardDatabase.insertCarte();
			savedCount=cardDatabase.nbre_saving();
			if (savedCount>=2){
				cardDatabase.removeCarteWithID();
			}
			}
		 
		
		createCount++;
		card=cardDatabase.getcarteWithPhone();
		verified=card.getverif();
		
		
		
	}
	public void Alertblock(){
		
		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.setTitle("ПРИЛОЖЕНИЕ заблокирован");
			 alertDialog.setMessage(" ВАМ\u00a0НАДО установить новое приложение  ");
			 alertDialog.setIcon(android.R.drawable.ic_delete);
			 // The button has no action of its own; tapping it just closes the dialog and leaves
			 // the user on this screen.
			 alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) 
		    	{
		    	  
		    	}
		 });
		 	
		 	alertDialog.show(); 
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gle, menu);
		return true;
	}
	/**
	 * p stays true for the five known items, whether blocked or not; only other ids defer to
	 * super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean p=true;
		if (verified==-1){
				Alertblock();		
		}else{
		
		int id = item.getItemId();
	if (id == R.id.menu_news) {
			if (verified==1){
			Intent windownews = new Intent(getApplicationContext(),
					principal.class);
			startActivity(windownews);
			}else{
				Intent windowformular = new Intent(getApplicationContext(),
						formular.class);
				startActivity(windowformular);
			}
			}else if (id == R.id.menu_carte) {
				if (verified==1){
				Intent windowgooglecarte = new Intent(getApplicationContext(),
						GoogleMapsActivity.class);
				startActivity(windowgooglecarte);
				}else{
					Intent windowformular = new Intent(getApplicationContext(),
							formular.class);
					startActivity(windowformular);
				}
				}
			else if (id == R.id.menu_reservation) {
				if (verified==1){
				Intent windowreservation = new Intent(getApplicationContext(),
						ReservationActivity.class);
				startActivity(windowreservation);
				}else{
					Intent windowformular = new Intent(getApplicationContext(),
							formular.class);
					startActivity(windowformular);
				}
				}else if (id == R.id.menu_sale) {
					if (verified==1){
					Intent windowreduction = new Intent(getApplicationContext(),
							ReductionActivity.class);
					startActivity(windowreduction);
					}else{
						Intent windowformular = new Intent(getApplicationContext(),
								formular.class);
						startActivity(windowformular);
					}
					}else if (id==R.id.menu_notes) {
						if (verified==1){
							Intent windownews = new Intent(getApplicationContext(),
									NoteListeActivity.class);
							startActivity(windownews);
						}else{
							Intent windowformular = new Intent(getApplicationContext(),
									formular.class);
							startActivity(windowformular);
						}
	}else{
		p=super.onOptionsItemSelected(item);
	}
		}			
		return p;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back never leaves directly. It shows a non-cancelable dialog whose OK starts a new
			// PrivanorActivity.
			if  (keyCode == KeyEvent.KEYCODE_BACK) {
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Невозможно, чтобы вернуться !!")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							Intent refresh_back = new Intent(
									getApplicationContext(),
									PrivanorActivity.class);
							startActivity(refresh_back);
						 // Set only after the new activity has been started; the key event that
						 // opened the dialog has already returned.
						 back_answer=true;	}
					});
			AlertDialog alert = builder.create();
			alert.show();
			
			}
			
		// Also returned for keys other than back, without calling super: false until OK has been
		// tapped once, then true for every key, since the flag is never reset.
		return back_answer;
	}

}
