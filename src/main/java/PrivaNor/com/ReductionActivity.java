/*
 * Shows a pub customer's discount status. It loads the locally stored card record, and its
 * verification flag decides whether the screen shows a blocking dialog, opens the formular screen
 * or queries the server. On the verified path it shows a progress dialog and starts four
 * background requests. Each writes shared string fields (discount, card number, free pints, bar
 * list) off the UI thread and applies them to the views in onPostExecute. The pint button lists
 * bars only while bonusCount is positive. Picking one posts a redemption and, on success, shows a
 * dialog that leads to principal.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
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

public class ReductionActivity extends Activity {
	/**
	 * Карта клиента
	 */
	carte card;
	/**
	 * Базa данных клиента
	 */
	CarteDB cardDb = new CarteDB(this);
	/**
	 * Carta struktura
	 */
	carte cardRecord;
	/**
	 * Id клиента
	 */
	int id;
	TextView titleView = null;
	TextView  messageView= null;

	int barIndex=0;
	int itemCount=0;
	/**
	 * Pегистрационный nомер
	 */
	String cardReductionText;
	/**
	 * Parsed from cardReductionText in onCreate; zero means the customer has no card, and test()
	 * then shows the card-required dialog instead of querying the server.
	 */
	long cartReduction;
	int pendingCount;
	int verifyResult;
	/**
	 * Stays 0 until the bonus request finishes and parses freePints; the bv listener opens the bar
	 * list only when this is above 0.
	 */
	Integer bonusCount = 0;
	/**
	 * Holds the server's discont value as text; the default "0" is what gets displayed if the
	 * request fails or returns no responce element.
	 */
	String disc ="0";
	/**
	 * Default "No" makes card() show the no-card message when the request fails; a real card
	 * number replaces it.
	 */
	String info_cart ="No";
	String dopdiscont ="0";
	String freePints = "0",barN; // free pints, "0" until the server tells otherwise
	String userIdText;
	String userPhone;
	// dialog about downloading data
	ProgressDialog dialog;
	Button infoButton = null;
	Button barButton;
	/**
	 * id_bara and barhasnam are filled in parallel by bar(), one entry each per item, so index i
	 * in one matches index i in the other; alertbar depends on that alignment.
	 */
	ArrayList<String> id_bara = new ArrayList<String>();
	ArrayList<String> barhasnam = new ArrayList<String>();
	TextView discountText = null;
	TextView cardText = null;
	TextView extraDiscountText = null;
	TextView tex9;
	/**
	 * onCreate Метод. Создается при открывании приложения.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views must be found after setContentView, and the card fields must be read before
		// test() because it branches on verifyResult and cartReduction.
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.reduction);
		
		discountText = (TextView) findViewById(R.id.textView3);
		cardText = (TextView) findViewById(R.id.textView5);
		extraDiscountText = (TextView) findViewById(R.id.textView7);
		// recovery information about telephon number from database
		card = cardDb.getcarteWithPhone();

		verifyResult = card.getverif();
		id = card.getIduser();
		cardReductionText = card.getcart_reduction();
		// Long.parseLong throws NumberFormatException if the stored text is not a plain integer,
		// so the stored value must be numeric.
		cartReduction = Long.parseLong(cardReductionText);
		test();
			}
	/**
	 * Branches on verifyResult: -1 shows the blocked dialog, 1 goes on to check the card, and any
	 * other value opens the formular screen.
	 */
	public void test(){
		//stage verification
		if (verifyResult == -1) {
			Alertblock();
		} else if (verifyResult == 1) {
			if (cartReduction != 0) {
				// userIdText and userPhone must be set before the tasks start, since their
				// doInBackground methods read these fields as request parameters.
				userIdText = Integer.toString(id);

				
				cardRecord = cardDb.getcarteWithPhone();
				userPhone = cardRecord.getPhone();
				infoButton = (Button) findViewById(R.id.button1);
				// Hidden until card() learns that the customer actually has a card number, at
				// which point it is made visible again.
				infoButton.setVisibility(View.INVISIBLE);
				  // ждем загрузки с сервера
				dialog = ProgressDialog.show(ReductionActivity.this, "", 
	                       "Please wait for few seconds...", true);
				// The four requests start in this order. Each writes its own fields, but the
				// progress dialog is dismissed only when bar() finishes. A failed request leaves
				// that task's fields at their defaults.
				discont();
				card();


				/**
				 * call fonction requette bonus
				 */
				bonus();
				bar();
 
				

			} else {
				
				AlertShowinfo();
				
			}
		}else{
			
			Intent windowformular = new Intent(getApplicationContext(), formular.class);
			startActivity(windowformular);
		}
	}
	/**
	 * fonction requette bonus
	 */
	public void bonus() {

		// Asks the bonus endpoint how many free pints the user has. The parsed text is turned into
		// bonusCount on the UI thread, which gates the pint button.
		new AsyncTask<Void, Integer, Void>() {

			protected void onPostExecute(Void result) {

				// Integer.valueOf needs freePints to be digits; with the default "0" bonusCount
				// stays 0 and the bar list stays closed.
				bonusCount=Integer.valueOf(freePints);
			}

			protected Void doInBackground(Void... params) {
				try {

					// Set the url
					HttpClient client = new DefaultHttpClient();
					String postURL = "http://app.pub.example/getbonus.php4";
					HttpPost post = new HttpPost(postURL);

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					// id user
					params1.add(new BasicNameValuePair("id_user", userIdText));

					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1, HTTP.UTF_8);
					post.setEntity(ent);

					HttpResponse responsePOST = client.execute(post);
					HttpEntity resEntity = responsePOST.getEntity();

					// Get the response
					String responseBody = EntityUtils.toString(resEntity);
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(responseBody));

					Document dom = db.parse(is);
					Element element = dom.getDocumentElement();
					element.normalize();
					// Every "responce" element anywhere in the document is visited, and each
					// overwrites freePints, so with two such elements the second one's drink value
					// is kept.
					NodeList nl = dom.getElementsByTagName("responce");

					if (nl != null) {
						int length = nl.getLength();
						if (length > 0) {
							for (int i = 0; i < nl.getLength(); i++) {
								Node node = nl.item(i);
								Element entry = (Element) node;
								Element drink = (Element) entry.getElementsByTagName("drink").item(0);

								// An empty drink tag, as in <drink/>, has no children and is read
								// as zero pints rather than being dereferenced.
								if (!drink.hasChildNodes()) {
									freePints = "0";
								} else {
									freePints = drink.getFirstChild().getNodeValue();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute((Void[]) null);

	}/**
	 * fonction requette bar
	 */
	public void bar() {

		// Downloads the bar list from the feed URL in the feed1 string resource and appends each
		// item's id and name to the parallel lists. On completion it wires the pint button and
		// closes the progress dialog.
		new AsyncTask<Void, Integer, Void>() {

			protected void onPostExecute(Void result) {

				Button barButton = (Button) findViewById(R.id.button2);
				barButton.setOnClickListener(bv);
				// The label shows freePints as it stands when this task ends; that field is
				// written by the bonus task.
				barButton.setText(freePints);
				// This is the only place the progress dialog opened in test() is closed, and it
				// runs even when doInBackground caught an exception.
				dialog.dismiss();
			}

			protected Void doInBackground(Void... params) {
				try {

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Log.d("error", "doc=" + R.string.feed1);
					String cn = getString(R.string.feed1);
					Log.d("error", "doc=" + cn);

					URL url = new URL(cn);
					java.net.URLConnection con = url.openConnection();
					java.net.HttpURLConnection httpC = (java.net.HttpURLConnection) con;
					// getResponseCode makes the request; the body is read through a second
					// url.openStream() only when the status is 200, otherwise the lists stay as
					// they were.
					int resp = httpC.getResponseCode();
					Log.d("error", "resp=" + resp);
					if (resp == java.net.HttpURLConnection.HTTP_OK) {
						InputStream in = url.openStream();
						InputSource iSource = new InputSource(in);
						Document dom = db.parse(iSource);
						in.close();
						Element doc = dom.getDocumentElement();
						doc.normalize();

						NodeList nl = dom.getElementsByTagName("item");
						if (nl != null) {
							int length = nl.getLength();
							if (length > 0) {
								for (int i = 0; i < nl.getLength(); i++) {
									Node node = nl.item(i);
									Element entry = (Element) node;
									// For <item id="7"><name>X</name></item>, "7" goes to id_bara
									// and "X" to barhasnam at the same index.
									String idd = entry.getAttribute("id");
									Element nam = (Element) entry.getElementsByTagName("name").item(0);
									String namb = nam.getFirstChild().getNodeValue();
									id_bara.add(idd);
									barhasnam.add(namb);
								}
							}
						}
					}
					httpC.disconnect();

				} catch (Exception m) {
					System.out.println("error try");
					m.printStackTrace();
				}
				return null;
			}
		}.execute((Void[]) null);

	}

	/**
	 * Shows the bar names in a list dialog; the tapped position is used to look up the bar id in
	 * the parallel id adapter, which is then sent to drinking().
	 */
	public void alertbar() {

		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, barhasnam);
		final ArrayAdapter<String> ab = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, id_bara);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Паб");

		builder.setAdapter(aa, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				drinking(ab.getItem(item).toString());

			}
		});

		AlertDialog alert = builder.create();
		ListView lv = alert.getListView();
		lv.setBackgroundColor(Color.GREEN);
		alert.show();
	}

	/**
	 * Отправить запрос на выпития пива бонус
	 */


	public View.OnClickListener bv = new View.OnClickListener() {
		// Taps do nothing until the bonus request has reported at least one free pint.
		public void onClick(View v) {

			if (bonusCount > 0) {

				  alertbar();
			}
		}
	};
	/**
	 * Рассылка бонусов после даного пива
	 * 
	 * @param drinkId
	 */
	public void drinking(final String drinkId) {

		// ждем загрузки с сервера
		dialog = ProgressDialog.show(ReductionActivity.this, "", "Please wait for few seconds...", true);

		// Posts the chosen bar id and the user id to the drink endpoint and reads back the message
		// text. The result decides between the success dialog and a failure toast.
		new AsyncTask<Void, Integer, Void>() {
			// Keeping "fail" as the default means any exception or missing message element lands
			// in the toast branch.
			String message = "fail"; // the server's answer, kept when the request fails

			protected Void doInBackground(Void... params) {
				try {

					// Set the url
					HttpClient client = new DefaultHttpClient();
					String postURL = "http://app.pub.example/drink.php4";
					HttpPost post = new HttpPost(postURL);

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("id", drinkId));
					params1.add(new BasicNameValuePair("id_user", userIdText));

					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1, HTTP.UTF_8);
					post.setEntity(ent);

					HttpResponse responsePOST = client.execute(post);
					HttpEntity resEntity = responsePOST.getEntity();

					// Get the response
					String responseBody = EntityUtils.toString(resEntity);
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(responseBody));

					Document dom = db.parse(is);
					Element element = dom.getDocumentElement();
					element.normalize();
					NodeList nl = dom.getElementsByTagName("responce");

					if (nl != null) {
						int length = nl.getLength();
						if (length > 0) {
							for (int i = 0; i < nl.getLength(); i++) {
								Node node = nl.item(i);
								Element entry = (Element) node;
								Element msg = (Element) entry.getElementsByTagName("message").item(0);
								message = msg.getFirstChild().getNodeValue();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				dialog.dismiss();
				// A substring test, so any message containing "ok" counts as success.
				if (message.contains("ok")) {
					dialogueinfo();
				} else {
					Toast.makeText(ReductionActivity.this, "Пинта\u00A0не\u00A0получена", Toast.LENGTH_LONG).show();
				}

			}
		}.execute((Void[]) null);
	}

	/**
	 * Переход назад в приложение/
	 */
	public void dialogueinfo(){

		// Shows a non-cancellable success dialog whose only button opens principal, so the user
		// leaves this screen through it.
		final Intent refresh = new Intent(getApplicationContext(), principal.class);
		View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null);

		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		adb.setView(alertDialogView);

		adb.setCancelable(false);
		// определяем кнопки диалоговому оконну
		adb.setPositiveButton(".", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(refresh);
			}
		});
		titleView = (TextView)alertDialogView.findViewById(R.id.textView13);
		messageView = (TextView)alertDialogView.findViewById(R.id.textView22);
		titleView.setText("УРА!");
		messageView.setText(" ПОЛУЧИТЕ ПИНТУ ПИВА У АДМИНИСТРАТОРА, СООБЩИТЕ ЕМУ ВАШ НИК  ");
		AlertDialog alertDialog = adb.create();
		alertDialog.show();	
		// The button is looked up after show() because an AlertDialog creates its buttons then;
		// looking it up before show() would return null.
		final Button okButton = (Button) alertDialog.findViewById(android.R.id.button1);
				okButton.setBackgroundResource(R.drawable.ok_button_touch);}
	/**
	 * fonction requette numero de card
	 */
	public void card() {

		// Sends the stored phone number to the registr endpoint and takes the card element's text
		// as the card number. A real number reveals the info button; anything else shows the
		// no-card text.
		new AsyncTask<Void, Integer, Void>() {
			protected void onPostExecute(Void result) {

				// Both "No" in any case and "0" count as no card; for example "12345" shows the
				// info button and that number, while "no" shows the message.
				if ((!info_cart.equalsIgnoreCase("No"))&&(!info_cart.equals("0"))) {
					infoButton = (Button) findViewById(R.id.button1);
					infoButton.setOnClickListener(dopinfo);
					infoButton.setVisibility(View.VISIBLE);
					infoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button));
					cardText.setText(info_cart);
					
				} else {
					cardText.setText("У\u00A0вас\u00A0нет\u00A0дисконтной\u00A0карты");
				}
			}

			protected Void doInBackground(Void... params) {
				try {

					// Set the url
					HttpClient client = new DefaultHttpClient();
					String postURL = "http://app.pub.example/registr.php4";
					HttpPost post = new HttpPost(postURL);

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("tel", userPhone));
					

					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1, HTTP.UTF_8);
					post.setEntity(ent);

					HttpResponse responsePOST = client.execute(post);
					HttpEntity resEntity = responsePOST.getEntity();

					// Get the response
					String responseBody = EntityUtils.toString(resEntity);
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(responseBody));

					Document dom = db.parse(is);
					Element element = dom.getDocumentElement();
					element.normalize();
					NodeList nl = dom.getElementsByTagName("responce");

					if (nl != null) {
						int length = nl.getLength();
						if (length > 0) {
							for (int i = 0; i < nl.getLength(); i++) {
								Node node = nl.item(i);
								Element entry = (Element) node;
								Element kart = (Element) entry.getElementsByTagName("card").item(0);
								info_cart = kart.getFirstChild().getNodeValue();
							
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute((Void[]) null);

	}
	/**
	 * Shows the blocked-app dialog for verifyResult -1; its button has an empty handler, so
	 * pressing it only closes the dialog.
	 */
	public void Alertblock() {
		View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setView(alertDialogView);
		adb.setPositiveButton(".", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		titleView = (TextView)alertDialogView.findViewById(R.id.textView13);
		messageView = (TextView)alertDialogView.findViewById(R.id.textView22);
		titleView.setText("Приложение\u00A0заблокировано");
		messageView.setText("Переустановите\u00A0приложение");

		AlertDialog alertDialog = adb.create();
		alertDialog.show();	
		final Button okButton = (Button) alertDialog.findViewById(android.R.id.button1);

		okButton.setBackgroundResource(R.drawable.ok_button_touch);

	}

	/**
	 * A first, non-repeated back press goes to onBackPressed, and the key is then passed on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
		
	}
	/**
	 * Returns without calling super, so the default back behaviour of finishing the activity never
	 * runs; the user leaves through the dialogs' buttons.
	 */
	@Override
	public void onBackPressed()
	{
		 	return;
		
	}
	/**
	 * fonction requette discont
	 */
	public void discont() {

		// Fetches the main and additional discount percentages for the user and writes them into
		// the two discount views. The zero case is formatted separately.
		new AsyncTask<Void, Integer, Void>() {
			protected void onPostExecute(Void result) {

				// With disc "5" and dopdiscont "0" the views read "5 % " and "0  % "; the zero
				// case is written with two spaces.
				if (disc.equalsIgnoreCase("0")||(disc=="0")){
				
					discountText.setText("0"+"  % ");
				
				} else {
					
					discountText.setText(disc+" % ");
					 }
				if (dopdiscont.equalsIgnoreCase("0")||(dopdiscont=="0")){

					extraDiscountText.setText("0"+"  % ");
				
				} else {
					
					extraDiscountText.setText(dopdiscont+" % ");
					 }
				
			
			}

			protected Void doInBackground(Void... params) {
				try {

					// Set the url
					HttpClient client = new DefaultHttpClient();
					String postURL = "http://app.pub.example/get_discont.php4";
					HttpPost post = new HttpPost(postURL);

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("id_user", userIdText));
					

					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1, HTTP.UTF_8);
					post.setEntity(ent);

					HttpResponse responsePOST = client.execute(post);
					HttpEntity resEntity = responsePOST.getEntity();

					// Get the response
					String responseBody = EntityUtils.toString(resEntity);
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(responseBody));

					Document dom = db.parse(is);
					Element element = dom.getDocumentElement();
					element.normalize();
					NodeList nl = dom.getElementsByTagName("responce");

					if (nl != null) {
						int length = nl.getLength();
						if (length > 0) {
							for (int i = 0; i < nl.getLength(); i++) {
								Node node = nl.item(i);
								Element entry = (Element) node;
								Element discon_info = (Element) entry.getElementsByTagName("discont").item(0);
								Element dopdisc = (Element) entry.getElementsByTagName("dopdiscont").item(0);
								// Both elements must be present with text in every responce entry;
								// if one is missing, the exception stops parsing and the values
								// read so far are kept.
								disc = discon_info.getFirstChild().getNodeValue();
								dopdiscont = dopdisc.getFirstChild().getNodeValue();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute((Void[]) null);

	}
	/**
	 * Switches the info button to its pressed drawable and opens infodiscActivity; it is attached
	 * only when card() found a card number.
	 */
	public View.OnClickListener dopinfo = new View.OnClickListener() {
		public void onClick(View v) {

			infoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_button_touch));

			final Intent info_dis = new Intent(getApplicationContext(), infodiscActivity.class);
			startActivity(info_dis);
		}
	};
	/**
	 * Shown when the stored card number is 0; its button opens principal, since this screen has
	 * nothing to show without a card.
	 */
	public void AlertShowinfo() {
		final Intent refresh = new Intent(getApplicationContext(), principal.class);

		View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialogwindows, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setView(alertDialogView);
		adb.setPositiveButton(".", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
				startActivity(refresh);
			}
		});
		titleView = (TextView)alertDialogView.findViewById(R.id.textView13);
		messageView = (TextView)alertDialogView.findViewById(R.id.textView22);
		titleView.setText("Карта");
		messageView.setText("Необходимо\u00A0оформить\u00A0дисконтную\u00A0карту");

		AlertDialog alertDialog = adb.create();
		alertDialog.show();	
		final Button okButton = (Button) alertDialog.findViewById(android.R.id.button1);
				okButton.setBackgroundResource(R.drawable.ok_button_touch);

	}
}
