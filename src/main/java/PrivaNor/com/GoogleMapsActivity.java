/*
 * Shows bars from an XML feed on a map, lets the user pick one from a menu to see its address and
 * phone, and offers a check-in when the device is within 100 m of a bar. onCreate starts location
 * updates that fill the static latGPS and lngGPS, then readBar fetches the feed on a background
 * thread into five hashtables keyed by each bar's numeric id. The overlay, the options menu, the
 * distance test and Interesting all read those tables by looping over keys 1 through the table
 * size. Check-in posts the chosen bar id and user id, then opens ChekingActivity.
 */
package PrivaNor.com;

import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toRadians;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GoogleMapsActivity extends MapActivity {
	Button satelite = null;
	Button traffic = null;
	Button street = null;
	Button normal = null;
	Button check = null;
	int checkCount=0;
	Drawable marker;
	TextView addressText = null;
	TextView phoneText = null;
	MapView mapView;
	MapController mapController;
	String iduser;
	String tell;
	carte card;
	int userId;
	/**
	 * Written by the location listener and read when the feed finishes loading; both stay 0.0
	 * until a first fix arrives, so until then the distance test measures from latitude 0,
	 * longitude 0.
	 */
	static double latGPS;
	static double lngGPS;
	GeoPoint location;
	String vartel;
	String varadres;
	String adres;
	String name;
	ProgressDialog dialog;
	/**
	 * Parallel tables filled by readBar, one entry per feed item, all keyed by the item's integer
	 * id attribute; lat and lon are kept as text and parsed where they are used.
	 */
	Hashtable<Integer, String> barhasnam = new Hashtable<Integer, String>();
	Hashtable<Integer, String> barhasadres = new Hashtable<Integer, String>();
	Hashtable<Integer, String> barhastel = new Hashtable<Integer, String>();
	Hashtable<Integer, String> barhaslon = new Hashtable<Integer, String>();
	Hashtable<Integer, String> barhaslat = new Hashtable<Integer, String>();
	CarteDB cardDatabase=new CarteDB(this);
	String barN;
	String idd;
	String lon;
	String lat;
	String namb;
	String valbarlat;
	String valbarlong;
	LocationManager locationManager ;
	LocationListener locationListener; // removed in onDestroy
	String allbar;
	ImageView imagphone;
	/**
	 * Set to the key of the first bar found within 100 m; it stays null if none is, and the check
	 * button then stays hidden.
	 */
	String idbar=null;
	/**
	 * The feed's ids, kept in feed order.
	 */
	ArrayList<String> id_bara = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.glecarte);
		
		imagphone=(ImageView)findViewById(R.id.imageView2);
		imagphone.setVisibility(View.GONE);
		
	
		check=(Button) findViewById(R.id.button1);
		check.setOnClickListener(chek);
		// Stays hidden until readBar's onPostExecute finds a bar in range.
		check.setVisibility(View.GONE);
		
		// The stored card supplies the user id that each check-in sends.
		card=cardDatabase.getcarteWithPhone();
		userId=card.getIduser();
		iduser=Integer.toString(userId);
		
		 activegpswifi();
		
		// Dismissed in readBar's onPostExecute, whether or not the feed loaded.
		dialog = ProgressDialog.show(this, "", "Please wait for few seconds...", true);
		
		mapView =(MapView) findViewById(R.id.maps);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		
		marker = getResources().getDrawable(R.drawable.marker);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		
		// Runs after mapView and marker are set, because the overlay built in readBar uses both.
		readBar();
	
		
		
	}
	public void activegpswifi(){
		 
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    locationListener = new LocationListener() {	    
	        public void onLocationChanged(Location location) {
	       
	        	lngGPS=location.getLongitude();
	        	latGPS=location.getLatitude();

                          }
	    
	        public void onStatusChanged(String provider, int status, Bundle extras) {}

	        public void onProviderEnabled(String provider) {}

	        public void onProviderDisabled(String provider) {}
	      };

	    
	    // Both providers feed the same listener, with updates at most every 2000 ms and only after
	    // a move of 10 m; whichever provider reports last sets the position.
	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000 , 10, locationListener);
	
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000 , 10, locationListener);
	    
	    }
	
	public View.OnClickListener chek= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			check.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonselector));
			Intent checkIntent = new Intent(getApplicationContext(),
					ChekingActivity.class);
			// informe only starts the upload, so ChekingActivity opens while the post may still be
			// in flight.
			informe();
			checkIntent.putExtra("bar", idbar);
			startActivity(checkIntent);
		}
	};
	public void informe() {
		// Posts the bar id and user id as a UTF-8 form. Any exception is printed and dropped, and
		// the dialog closes either way.
		dialog = ProgressDialog.show(this, "", "Please wait for few seconds...", true);
		new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params1) {
				try{
					
					HttpClient client = new DefaultHttpClient();
					 String postURL="http://pub-api.example/checkin.php4";
					 HttpPost post = new HttpPost(postURL);
					 
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					 
					 params.add(new BasicNameValuePair("id",idbar));
			            params.add(new BasicNameValuePair("id_user",iduser));
			            
					 
					 
					 
					 UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,"UTF-8");
					 
					 post.setEntity(ent);			
					 HttpResponse responsePOST = client.execute(post);		
					 responsePOST.getEntity();
					 
					 
				}catch(Exception e){
					e.printStackTrace();
				}
						 
				return null;
					}

		protected void onPostExecute(Void result) {
			
				dialog.dismiss();
				
				}
	
	     }.execute((Void[]) null);		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Submenu item ids are the bar keys 1 to n, so onOptionsItemSelected can map a chosen id
		// straight back to the tables; the submenu itself takes id 0.
		SubMenu barnames = menu.addSubMenu(0, 0, 0, "Паб");
		for (int j = 1; j <= barhasnam.size(); j++) {

			barN = barhasnam.get(j);
			barnames.add(0, j, 0, barN);
		
			barnames.setHeaderIcon(R.drawable.star);
		}
  barnames.setIcon(R.drawable.star);
  return result;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        // Only ids 1 to n match a bar; any other id, including the submenu's 0, goes to super.
        int id = item.getItemId();
      for(int i=1 ;i<=barhasnam.size();i++){
      if (id==i){
    	  valbarlat=barhaslat.get(id);
    	  valbarlong=barhaslon.get(id);
    	  varadres=barhasadres.get(id);
    	  vartel=barhastel.get(id);
    	  item.setEnabled(true);
		
      
		  if (item.isEnabled())	{
				
				addressText = (TextView)findViewById(R.id.textView2);
				phoneText =(TextView) findViewById(R.id.textView3);
			
				addressText.setText(varadres);
				phoneText.setText(vartel);
				// Tapping the phone number then dials it through call_bar.
				phoneText.setOnClickListener(call_bar);
				phoneText.setTextColor(Color.GREEN);
				imagphone.setVisibility(View.VISIBLE);	
				 
							mapView.setBuiltInZoomControls(true);
				mapView.setClickable(true);
				mapController = mapView.getController();
				double latitude=Double.parseDouble(valbarlat);
				double longitude=Double.parseDouble(valbarlong);
				
				// Degrees are multiplied by 1E6 and truncated to int, so a latitude of 55.75
				// becomes 55750000 microdegrees.
				location = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
				mapController.setCenter(location);
				// Zooms to 18 on the single bar, much closer than the 11 used when the whole feed
				// is shown.
				mapController.setZoom(18);
				mapView.invalidate();
		
		
		  }
    	  return true;
    	 }
      
      }
      return super.onOptionsItemSelected(item); 
}
	
	public View.OnClickListener call_bar = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			phoneText.setTextColor(Color.WHITE);
		String phone_no = phoneText.getText().toString();
		// ACTION_CALL places the call directly rather than opening the dialer, using whatever text
		// the phone field shows at that moment.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phone_no));
	    startActivity(callIntent);
		}
};
	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6378100 m. For example, two
	 * points 0.001 degrees of latitude apart on one meridian give dLat of about 1.745e-5 rad, the
	 * same c, and a distance of about 111.3 m, just outside the 100 m check-in range.
	 */
	public double distance(double lat1,double lon1,double lat2,double lon2){
		
		int Radius=6378100;
		
		double dLat = toRadians(lat2-lat1);
		  double dLon = toRadians(lon2-lon1);
		  double c=2 * asin(sqrt(sin(dLat/2) * sin(dLat/2) +
		  cos(toRadians(lat1)) * cos(toRadians(lat2)) *
		  sin(dLon/2) * sin(dLon/2)));
		 return Radius* c;
		
	}
	
/**
 * Downloads and parses the feed off the UI thread. The URL comes from the feed1 string resource,
 * and only an HTTP 200 reply is parsed, from a second stream opened on the same URL. Each item
 * element needs an integer id attribute and non-empty name, adres, tel, lat and lng children; a
 * missing one throws, the catch ends the loop, and the items already read stay in the tables.
 */
public void readBar() {
	new AsyncTask<Void, Integer, Void>() {
		@Override
		protected Void doInBackground(Void... params) {
			try{ 
				Log.d("error", "doc="+R.string.feed1);
			String feedUrl =getString(R.string.feed1);
			Log.d("error", "doc="+feedUrl);
			URL url=new URL(feedUrl);
			URLConnection con = url.openConnection();
			HttpURLConnection httpC= (HttpURLConnection) con;
			int resp=httpC.getResponseCode();
			Log.d("error", "resp="+resp);
			if(resp==HttpURLConnection.HTTP_OK){
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			DocumentBuilder db=dbf.newDocumentBuilder();
			java.io.InputStream in=url.openStream();
			Document dom=db.parse(new InputSource(in));
			in.close();
			httpC.disconnect();
			dom.getDocumentElement().normalize();
			NodeList nl= dom.getElementsByTagName("item");
			if(nl!=null && nl.getLength()>0)
			{
				for(int i=0;i<nl.getLength();i++)
				{
					Node node = nl.item(i);
					 Element entry = (Element) node;
					idd=entry.getAttribute("id");
					
					int barId=Integer.parseInt(idd);
					
					Element namebar=(Element)entry.getElementsByTagName("name").item(0);
					Element adressebar=(Element)entry.getElementsByTagName("adres").item(0);
					Element telbar=(Element)entry.getElementsByTagName("tel").item(0);
					Element latid=(Element)entry.getElementsByTagName("lat").item(0);
					Element longit=(Element)entry.getElementsByTagName("lng").item(0);
					// Pauses half a second per item, so a feed of 20 items takes at least 10 s to
					// load.
					Thread.sleep(500);
					
					namb=namebar.getFirstChild().getNodeValue();
					lat=latid.getFirstChild().getNodeValue();
					lon=longit.getFirstChild().getNodeValue();
					adres=adressebar.getFirstChild().getNodeValue();
					tell=telbar.getFirstChild().getNodeValue();
					// A repeated id overwrites the earlier entry in every table, while id_bara
					// keeps both copies.
					id_bara.add(idd);
					barhasnam.put(barId, namb);
					barhasadres.put(barId, adres);
					barhastel.put(barId, tell);
					barhaslat.put(barId, lat);
					barhaslon.put(barId, lon);
					
					
					}
				
				 // Reached only when at least one item element was found. The map is a view, so it
				 // is changed on the UI thread, before onPostExecute runs.
				runOnUiThread(new Runnable() {
					public void run() {
				 Interesting  funplaces= new Interesting(marker);
				mapView.getOverlays().add(funplaces);
				location = funplaces.getCenter(); 
				mapController =mapView.getController();
				mapController.setCenter(location);
				mapController.setZoom(11);
					}
				});
				
				}
			
			}
			
			}catch (Exception e) {
				System.out.println("error try");
				e.printStackTrace();
			}
			return null;}

	protected void onPostExecute(Void result) {
		
		// Looks up keys 1 through n, as every loop over these tables does, so the feed's ids are
		// expected to run from 1 without gaps.
		for(int i=1;i<=barhasnam.size();i++){
			
			
			
			double latitude=Double.parseDouble(barhaslat.get(i));
			double longitude=Double.parseDouble(barhaslon.get(i));
			
			 // Uses the last fix the listener saw at this moment; the test is not repeated as the
			 // user moves.
			 double dist =distance(latGPS,lngGPS,latitude,longitude);
			
			String validbar=Integer.toString(i);
			// First bar within 100 m wins. Its key, the feed id, is what check-in sends.
			if (dist<=100.0){
				
				// ends the loop at the first bar within range
				i=barhasnam.size();
				idbar=validbar;
				check.setVisibility(View.VISIBLE);
			}
			
		}
		
			// Runs even when parsing failed, so the wait dialog is closed in every case.
			dialog.dismiss();

			
       }    
}.execute((Void[]) null);
}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // onBackPressed is overridden to do nothing, so the back key leaves this screen open.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            
	            
	            && event.getRepeatCount() == 0) {
	        onBackPressed();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	public void onBackPressed(){
	}	

	protected void onDestroy() {
		super.onDestroy();
		// Stops updates from both providers; otherwise the listener keeps receiving fixes and
		// keeps the activity referenced.
		locationManager.removeUpdates(locationListener);
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	protected boolean isLocationDisplayed() {
		return false;

	}
	public GeoPoint getLocation()
	{
		return location;		
	}
	/**
	 * Needs mapController, which is set only once the feed's overlay is added or a bar is chosen
	 * from the menu; before that it is null.
	 */
	public void setLocation(GeoPoint location)
	{
		this.location = location;
		mapController.setCenter(this.location);
		mapView.invalidate();		
	}
/**
 * Inner overlay built from the outer tables, with one marker per key 1 to n, titled and captioned
 * with the bar name; it also overwrites the outer valbarlat and valbarlong as it goes. populate()
 * runs only after the list is full, because ItemizedOverlay then reads the items through size and
 * createItem.
 */
class Interesting extends ItemizedOverlay{
	private Drawable marker;
	private List<OverlayItem> loca = new ArrayList<OverlayItem>();
	
	public Interesting(Drawable defaultMarker) {
		super(defaultMarker);
		marker = defaultMarker;
		
		
		for(int j=1;j<=barhasnam.size();j++){
			
			valbarlat=barhaslat.get(j);
	    	  valbarlong=barhaslon.get(j);
	    	  double latitude=Double.parseDouble(valbarlat);
				double longitude=Double.parseDouble(valbarlong);
			
			GeoPoint BAR = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		
			String allbar = barhasnam.get(j);

		
			loca.add(new OverlayItem(BAR, allbar, allbar));
		}
		populate();
	}
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw(canvas, mapView, shadow);
		// Sets the marker's bounds so that its bottom centre sits on the item's point.
		boundCenterBottom(marker);	
	}
	
protected OverlayItem createItem(int i) {
	
return loca.get(i);
}

public int size() {
	return loca.size();
}
}

}
