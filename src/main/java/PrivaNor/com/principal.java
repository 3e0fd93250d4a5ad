/*
 * Builds the main tabbed screen with six tabs. Each tab has a text label, a selector icon and an
 * intent that starts its own activity inside the tab host. Tab order follows the addTab calls at
 * the end, so the bet screen, parie, is last. parie's dialogs come back here by starting this
 * activity.
 */
package PrivaNor.com;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class principal extends TabActivity {
	
	  /**
	   * Tags that identify the tabs. They hold the same text as the labels set below, but they are
	   * separate strings, so changing one does not change the other.
	   */
	  private static final String NEW_SPEC = "НОВОСТИ";
	  private static final String CARTE_SPEC = "КАРТА";
	  private static final String RESERVATION_SPEC = "РЕЗЕРВ";
	  private static final String REDUCTION_SPEC = "СКИДКА";
	  private static final String NOTES_SPEC = "ОЦЕНКА";
	  private static final String BET_SPEC = "СТАВКА";
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
             super.onCreate(savedInstanceState);
             setContentView(R.layout.principal);
             //---------------------------------------------
          	 TabHost tabHost = getTabHost();
          	 TabHost.TabSpec Specnews = tabHost.newTabSpec(NEW_SPEC);
          	 Specnews.setIndicator("НОВОСТИ", getResources().getDrawable(R.drawable.news_selector));
          	 // Each tab's intent carries FLAG_ACTIVITY_CLEAR_TOP, and the tab host starts the
          	 // activity from it as the tab's content.
          	 Intent newIntent = new Intent(this, NewsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);;
          	 Specnews.setContent(newIntent);
          	 
          	 TabHost.TabSpec SpecCarte = tabHost.newTabSpec(CARTE_SPEC);
 		     SpecCarte.setIndicator("КАРТА", getResources().getDrawable(R.drawable.carte_selector));
 		     Intent carteIntent = new Intent(this, GoogleMapsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		     SpecCarte.setContent(carteIntent);
 		     
 		     TabHost.TabSpec SpecReservation = tabHost.newTabSpec(RESERVATION_SPEC);
 			 SpecReservation.setIndicator("РЕЗЕРВ", getResources().getDrawable(R.drawable.reserve_selector));
 		     Intent reservationintent = new Intent(this, ReservationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		     SpecReservation.setContent(reservationintent);

 		     TabHost.TabSpec SpecReduction  = tabHost.newTabSpec(REDUCTION_SPEC);
 			 SpecReduction.setIndicator("СКИДКА", getResources().getDrawable(R.drawable.reduction_selector));
 		     Intent reductionintent = new Intent(this, ReductionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			 SpecReduction.setContent(reductionintent);

 			 TabHost.TabSpec SpecNotes  = tabHost.newTabSpec(NOTES_SPEC);
 			 SpecNotes.setIndicator("ОЦЕНКА", getResources().getDrawable(R.drawable.notes_selector));
 			 Intent notesintent = new Intent(this, NoteListeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			 SpecNotes.setContent(notesintent);

 			 TabHost.TabSpec SpecBet = tabHost.newTabSpec(BET_SPEC);
 			 SpecBet.setIndicator("СТАВКА", getResources().getDrawable(R.drawable.bet_selector));
 			 Intent betintent = new Intent(this, parie.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			 SpecBet.setContent(betintent);

          	// The first tab added, news, becomes the current tab when the screen opens.
          	tabHost.addTab(Specnews);
          	tabHost.addTab(SpecCarte);
          	tabHost.addTab(SpecReservation);
          	tabHost.addTab(SpecReduction);
          	tabHost.addTab(SpecNotes);
          	tabHost.addTab(SpecBet);
 
     }
}
