/*
 * Shows one reservation read-only from the Intent extras obriens, humain, date and commentaire.
 * Each spinner gets a single entry, the date fills a disabled DatePicker, and the comment fills
 * the text field.
 */
package PrivaNor.com;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class consult_reservActivity extends Activity{
	
	Date date;
	Timestamp timeStampDate;
    String dateText,commentText;
    Spinner restoSpinner,spinner_humain;   
	EditText comment=null;
    DatePicker dp;
    
    
   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.consult_reserve);  
     
        restoSpinner = (Spinner) findViewById(R.id.spinner1);
        int layoutID=android.R.layout.simple_spinner_item;
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,layoutID);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // getExtras() must be non-null and hold these keys; each spinner adapter holds only the
        // one passed value, so no other choice is offered.
        adapter.add(getIntent().getExtras().getString("obriens"));
        restoSpinner.setAdapter(adapter);
        
        dateText = getIntent().getExtras().getString("date");
        try {
			// The date extra must match dd-MMM-yyyy in the default locale, the pattern
			// ReservationActivity uses for its list dates; if parsing fails, timeStampDate stays
			// null and dp.init below throws.
			DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			date = formatter.parse(dateText);
			timeStampDate = new Timestamp(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		spinner_humain = (Spinner) findViewById(R.id.spinner2);
		int layoutID1=android.R.layout.simple_spinner_item;
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this,layoutID1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter1.add(getIntent().getExtras().getString("humain"));
		spinner_humain.setAdapter(adapter1);
		
        dp = (DatePicker) findViewById(R.id.datePicker1);
		
        
        
		// Timestamp's deprecated getters return years since 1900 and a zero-based month, which
		// DatePicker also expects: "02-Jan-1970" gives init(1970, 0, 2).
		dp.init(timeStampDate.getYear()+1900, timeStampDate.getMonth(), timeStampDate.getDate(), new DatePicker.OnDateChangedListener()
		{
			
		
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				
			}
		});
		// Disabled, with an empty change listener, so the date can be seen but not changed.
		dp.setEnabled(false);
		
		comment = (EditText) findViewById(R.id.editText1);
		commentText= getIntent().getExtras().getString("commentaire");
		comment.setText(commentText);
			
    }
}
