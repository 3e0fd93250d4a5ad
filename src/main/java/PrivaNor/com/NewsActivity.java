/*
 * Shows a portrait list of news entries loaded from the feed named by the R.string.feed resource
 * and reads the user's discount card profile from CarteDB. onCreate wires an ArrayAdapter to the
 * shared news list, shows a progress dialog and starts readNews. readNews downloads and parses the
 * XML on a background thread and hands the finished entries to the UI thread, which appends them
 * to news, refreshes the list and dismisses that dialog. The three alert methods inflate the same
 * dialog layout and differ only in their texts and what the button does. The back key is swallowed
 * so this screen cannot be left that way.
 */
package PrivaNor.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NewsActivity extends Activity {
    /**
     * Static, so it outlives recreation of this activity while the process lives; only the first
     * onCreate in a process runs the card insert and trim block.
     */
    static int launchCount = 0;
    static int savedCardCount ;

    ProgressDialog dialog;

    TextView secondTextView = null;
    TextView firstTextView = null;
    Integer pendingCount = 0;
    TextView alertTitleView = null;
    TextView alertMessageView = null;
    // list des news

    ArrayAdapter<News> newsAdapter;
    ListView newsListView;
    TextView titleView;

    ListItem listItemClickListener;

    /**
     * The same list object backs newsAdapter, so entries added here appear in the ListView once
     * notifyDataSetChanged is called.
     */
    ArrayList<News> news = new ArrayList<News>();

    /**
     * Reused across loop iterations in readNews; each News takes the value current when it is
     * constructed, so later items do not change earlier ones.
     */
    String newsLink;
    // gestion du profil

    String cardReductionText;
    long cardReduction;
    int verified;
    // les variables du profil

    carte discountCard;
    /**
     * Built at field initialisation with this activity as its context, before onCreate runs.
     */
    CarteDB cardDatabase = new CarteDB(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTheme(R.style.design);
        setContentView(R.layout.news);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        newsListView = (ListView) findViewById(R.id.listView1);
        titleView = (TextView) findViewById(R.id.textView1);
        listItemClickListener = new ListItem(newsListView, this);
        int layoutID = android.R.layout.simple_list_item_1;
        // With simple_list_item_1 the adapter renders each News through its toString, giving rows
        // like "date - title".
        newsAdapter = new ArrayAdapter<News>(this, layoutID, news);
        newsListView.setAdapter(newsAdapter);

        newsListView.setOnItemClickListener(listItemClickListener);
        newsListView.setSelector(R.drawable.news_touch);
        newsListView.setScrollingCacheEnabled(false);
        // Must be shown before readNews starts, because onPostExecute dismisses this same field.
        dialog = ProgressDialog.show(this, "",
                "Please wait for few seconds...", true);

        readNews();

        /*This is how we get user profil*/
        if(launchCount==0){
            // First launch only: insert a card record, then if the saved count reaches 2 or more
            // call removeCarteWithID.
            cardDatabase.insertCarte();
            savedCardCount = cardDatabase.nbre_saving();
            if (savedCardCount >=2) {
                cardDatabase.removeCarteWithID();
            }
        }
        // Incremented after the check, so any later onCreate in the same process skips the block
        // above.
        launchCount++;
        discountCard = cardDatabase.getcarteWithPhone();
        verified = discountCard.getverif();
        cardReductionText = discountCard.getcart_reduction();
        // The stored reduction text must be a decimal long, otherwise parseLong throws
        // NumberFormatException and onCreate fails.
        cardReduction = Long.parseLong(cardReductionText);
    }

    // Alerte dicontnue d'aceess;
    public void Alertblock(){

        // Shows a fixed two-line notice in the shared dialog layout; the texts are set in code,
        // not taken from arguments.
        View alertDialogView = LayoutInflater.from(this).inflate(
                R.layout.dialogwindows, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setView(alertDialogView);

        // The listener does nothing, so pressing the button only closes the dialog through
        // AlertDialog's default dismissal.
        adb.setPositiveButton(".", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {



            }


        });

        alertTitleView = (TextView) alertDialogView
                .findViewById(R.id.textView13);

        alertMessageView = (TextView) alertDialogView
                .findViewById(R.id.textView22);
        alertTitleView.setText("Приложение\u00a0заблокировано");
        alertMessageView.setText("Переустановите\u00a0приложение");

        AlertDialog b = adb.create();

        b.show();

        // Looked up after show(), since the dialog's own buttons exist only once the dialog has
        // been built and shown.
        Button aButton = (Button) b.findViewById(android.R.id.button1);
        // here setup any other parameters you need to this button
        aButton.setBackgroundResource(R.drawable.ok_button_touch);

    }

    /**
     * Fetches and parses the feed off the UI thread; results reach news only through
     * onPostExecute, so the adapter's list is changed only on the UI thread.
     */
    public void readNews() {
        new AsyncTask<Void, Integer, Void>() { // create the task
                    // Filled only by the background thread and read only after it finishes, in
                    // onPostExecute.
                    ArrayList<News> loaded = new ArrayList<News>(); // handed to the list on the UI thread
                    @Override
                    protected Void doInBackground(Void... params) { // in a
                        // background
                        // thread
                        try {
                            String feed = null;
                            Node node;
                            Element title, date, newsText;

                            Log.d("error", "doc=" + R.string.feed);

                            // The feed address comes from the string resource, so changing the
                            // source needs no code change here.
                            feed = getString(R.string.feed);


                            Log.d("error", "doc=" + feed);

                            URL url = new URL(feed);

                            URLConnection con = url.openConnection();

                            HttpURLConnection httpC = (HttpURLConnection) con;
                            // определяем код ответа сервре

                            int resp = httpC.getResponseCode();
                            Log.d("error", "resp=" + resp);
                            Log.d("error", "HttpURLConnection.HTTP_OK="
                                    + HttpURLConnection.HTTP_OK);


                            // Only a 200 response is parsed; any other status yields the single
                            // placeholder entry below instead of an empty list.
                            if (resp == HttpURLConnection.HTTP_OK) {
                                DocumentBuilderFactory dbf = DocumentBuilderFactory
                                        .newInstance();
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                // The document is read through url.openStream(), a connection
                                // separate from httpC, which only supplied the status code.
                                InputStream in = url.openStream();
                                Document dom = db.parse(new InputSource(in));
                                in.close();
                                dom.getDocumentElement().normalize();
                                NodeList nl = dom.getElementsByTagName("item");

                                if (nl != null && nl.getLength() > 0) {
                                    // Each item element becomes at most one News; for example 3
                                    // items where the second lacks a date element give 2 entries.
                                    for (int i = 0; i < nl.getLength(); i++) {
                                        try {
                                            node = nl.item(i);
                                            // A missing title, date or text element, or a title or
                                            // date with no child node, raises a
                                            // NullPointerException caught below, skipping just
                                            // this item.
                                            Element entry = (Element) node;

                                            title = (Element) entry
                                                    .getElementsByTagName("title")
                                                    .item(0);
                                            date = (Element) entry
                                                    .getElementsByTagName("date")
                                                    .item(0);
                                            newsText = (Element) entry
                                                    .getElementsByTagName("text")
                                                    .item(0);

                                            // An empty text element still produces an entry, with
                                            // a default link in place of the text.
                                            if (!newsText.hasChildNodes()) {
                                                newsLink = "www.newsfeed.example";
                                            } else {

                                                newsLink = newsText.getFirstChild()
                                                        .getNodeValue();

                                            }
                                            String titlc = title.getFirstChild()
                                                    .getNodeValue();
                                            String dts = date.getFirstChild()
                                                    .getNodeValue();
                                            News ns = new News(dts, titlc, newsLink);
                                            loaded.add(ns);

                                        } catch (Exception e) {
                                            // Swallows the per-item failure so one malformed item
                                            // does not stop the rest of the feed from loading.
                                            System.out.println("news empty");

                                        }

                                    }
                                }
                            } else {
                                // Placeholder row shown as "-- - --" when the server answers with
                                // a non-OK status.
                                News ns = new News("--", "--",
                                        "не подключайте");
                                loaded.add(ns);

                            }
                            httpC.disconnect();
                        } catch (Exception m) {
                            // Catches URL, network and parser failures; whatever items were
                            // already added to loaded are kept, and onPostExecute still runs and
                            // dismisses the dialog.
                            System.out.println("error try");
                            m.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) { // when the task
                        // completes
                        dialog.dismiss(); // remove the dialog box
                        // Appends rather than replaces, so calling readNews again would add the
                        // feed entries a second time.
                        news.addAll(loaded);
                        newsAdapter.notifyDataSetChanged(); // notfy adaptor to
                        // update the
                        // ListView
                    }
                }.execute((Void[]) null); // execute this task now
    }

    // Cette methode permet d'inciter l'utilisateur de remplir le profil et de
    // renvoyer à la form de profil
    public void AlertShowinfo() {
        // Declared final so the anonymous click listener can capture it; clicking the button opens
        // principal.
        final Intent refresh = new Intent(this.getApplicationContext(),
                principal.class);
        View alertDialogView = LayoutInflater.from(this).inflate(
                R.layout.dialogwindows, null);

        // create an alert builder
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // set the custom layout
        adb.setView(alertDialogView);
        // add a button

        adb.setPositiveButton(".", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                startActivity(refresh);
            }


        });

        // get a reference to the custom view components
        alertTitleView = (TextView) alertDialogView
                .findViewById(R.id.textView13);

        // Overwrites the shared alert view fields, which after any alert point at the views of the
        // dialog shown last.
        alertMessageView = (TextView) alertDialogView
                .findViewById(R.id.textView22);
        // change information for the alert
        alertTitleView.setText("Карта");
        alertMessageView.setText("Необходимо\u00a0оформить\u00a0дисконтную\u00a0карту");

        AlertDialog b = adb.create();

        b.show();
        Button aButton = (Button) b.findViewById(android.R.id.button1);
        // here setup any other parameters you need to this button
        aButton.setBackgroundResource(R.drawable.ok_button_touch);

    }

    // Alerte dialog d'afficher les erreurs
    public void showAlert(String txt, String dt) {
        // inflate the custom view
        View alertDialogView = LayoutInflater.from(this).inflate(
                R.layout.dialogwindows, null);

        // create an alert builder
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // set the custom layout
        adb.setView(alertDialogView);
        // add a button

        adb.setPositiveButton(".", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }


        });

        // get a reference to the custom view components
        alertTitleView = (TextView) alertDialogView
                .findViewById(R.id.textView13);

        alertMessageView = (TextView) alertDialogView
                .findViewById(R.id.textView22);
        // change information for the alert
        alertTitleView.setText(dt);
        // The second argument becomes the title and the first the message, the reverse of the
        // display order.
        alertMessageView.setText(txt);

        AlertDialog b = adb.create();

        b.show();
        Button aButton = (Button) b.findViewById(android.R.id.button1);
        // here setup any other parameters you need to this button
        aButton.setBackgroundResource(R.drawable.ok_button_touch);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Empecher le bouton android de revenir en arrière
        @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press of a held back key reaches onBackPressed; the event is then still
        // passed to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Left empty so the default finish never happens and the back key cannot close this
        // activity.
        return;
    }

}
