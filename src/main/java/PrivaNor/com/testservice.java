/*
 * Background service that asks the server every 15 minutes, using the phone number from the local
 * card store, whether a card exists for it. Each tick runs on the Timer's own thread and calls
 * registre. registre posts the phone, parses the XML reply and, when the card value is not "No",
 * hands it to saving. saving stores that value as the card's reduction if none was recorded yet,
 * then stops the service. The registering flag makes later ticks do nothing once saving has begun.
 */
package PrivaNor.com;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

public class testservice extends Service {
	int numb_cart;
	String info_cart="NO";
	String phone;
	String serverResponse;
	CarteDB cardDb =new CarteDB(this);
	int registering=0;
	carte card;
	String reductionText;
	long reduction;


	public IBinder onBind(Intent paramIntent) {
		return null;
	}
	
	public void onCreate() {
	    super.onCreate();	// создание сервиса
	    timer = new Timer("testserviceTimer");  // таймер для сервиса 
	    // The first run is after one second, then every 900000 ms (15 × 60 × 1000), on the timer
	    // thread rather than the main thread.
	    timer.schedule(updateTask, 1000L, 15 * 60 * 1000L);   // время в милисекундах 15 минут
	  }

	  public int onStartCommand(Intent intent, int flags, int startId) {  // старт 
	    // START_STICKY asks the system to recreate the service if its process is killed; onCreate
	    // then schedules a fresh timer.
	    return START_STICKY;
	  }

	  public void onDestroy() {  // уничтожение сервиса
	    super.onDestroy();
	    // Cancelling stops further ticks, but a tick that is already running finishes.
	    timer.cancel();
	    timer = null;
	  }

	  private Timer timer;
	
	 
	  	private TimerTask updateTask = new TimerTask() { // задание таймера 
	 	    public void run() {
	 	    	// Once saving has set registering to 1, the card is no longer read and the server
	 	    	// is no longer asked, though the timer keeps firing until the service is
	 	    	// destroyed.
	 	    	if (registering==0){
	 	    		card=cardDb.getcarteWithPhone();
	 	   		phone= card.getPhone();
               registre();
	 	    	}
        }	
	 	  };
	 	  
	 	  
	 	  private void registre(){ // метод проверки наличия карты или регистрации телефона
	 		  
		 try {
			  HttpClient client = new DefaultHttpClient();  
			    String postURL = "http://api.reservations.example/registr.php4";
			    HttpPost post = new HttpPost(postURL); 		    
			    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			    params1.add(new BasicNameValuePair("tel", phone));
		            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.UTF_8);            
		             post.setEntity(ent);
		             HttpResponse responsePOST = client.execute(post);  
		             HttpEntity resEntity = responsePOST.getEntity();
		            serverResponse = EntityUtils.toString(resEntity);
		            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();			     	
			 		DocumentBuilder db = dbf.newDocumentBuilder();
			 		InputSource is = new InputSource();
			           is.setCharacterStream(new StringReader(serverResponse));
			 		Document dom = db.parse(is);
			 		Element docEle = dom.getDocumentElement();
			 		docEle.normalize();
			 		NodeList nl= dom.getElementsByTagName("responce");

					// If several responce elements come back, the last one's card value wins. With
					// none, info_cart keeps its previous value, "NO" at first.
					if(nl != null && nl.getLength() > 0) {
					for(int i = 0 ; i < nl.getLength();i++) {
						Node node = nl.item(i);
						Element entry = (Element)node;
						Element kart = (Element)entry.getElementsByTagName("card").item(0);
                        info_cart= kart.getFirstChild().getNodeValue();
					 }
					}	
					// The comparison ignores case, so the initial "NO" also counts as having no
					// card.
					if (info_cart.equalsIgnoreCase("No")) {
						System.out.println("you have not card "); 
					}else{
						saving();
					}
	            
		 } catch (Exception e) {
				e.printStackTrace(); 
			}
	 	 
        }
	 	  private void shootdown(){  // остановка сервиса
		  Intent intent = new Intent(this, testservice.class);
		  stopService(intent);
	  }
	  
	  private void saving() {
		  // This is set before parsing. Even if reductionText is not a number and parseLong throws
		  // into registre's catch, later ticks stay idle.
		  registering=1;
		  reductionText = card.getcart_reduction();

	       reduction=Long.parseLong(reductionText);   
	       // Only a stored reduction of exactly 0 is overwritten with the server's card value. Any
	       // other value is left alone, and the service keeps running without doing anything.
	       if (reduction == 0) {
	       card=cardDb.getcarteWithPhone();
	       card.setcart_reduction(info_cart);
	       cardDb.updateCarte(card.getId(),card);
	        shootdown();  // останавливаем сервис
	       }
	}
}
