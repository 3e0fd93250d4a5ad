/*
 * Checks the tab screen principal and the news list. The tab test walks all six tabs in order,
 * pairing each label with the activity that tab must host. The news tests read the feed from the
 * server on port 80, or from a short-lived HttpServer bound there that answers 503 to everything.
 */
package PrivaNor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class TabsNewsTest extends AppTest {
	@Test
	public void principalShowsSixTabsEachStartingItsActivity() {
		principal tabs = open(principal.class, new Intent(app, principal.class));
		TabHost host = tabs.getTabHost();
		String[] labels = { "НОВОСТИ", "КАРТА", "РЕЗЕРВ", "СКИДКА", "ОЦЕНКА", "СТАВКА" };
		Class<?>[] screens = { NewsActivity.class, GoogleMapsActivity.class, ReservationActivity.class,
				ReductionActivity.class, NoteListeActivity.class, parie.class };
		assertEquals(6, host.getTabWidget().getTabCount());
		// TabHost starts a tab's activity when the tab is selected, so the current activity is
		// read only after setCurrentTab.
		for (int i = 0; i < 6; i++) {
			host.setCurrentTab(i);
			assertEquals(labels[i], ((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
			assertNotNull(((ImageView) host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.icon)).getDrawable());
			assertEquals(screens[i], tabs.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void newsFillTheListAndATapShowsTextAndDate() throws Exception {
		CountDownLatch hold = holdTasks();
		NewsActivity news = open(NewsActivity.class, new Intent(app, NewsActivity.class));
		ListView list = news.findViewById(R.id.listView1);
		runHeldTasks(hold);
		assertListInStep(list);
		idleUntil(() -> list.getAdapter().getCount() == 3);
		// Items read as date, dash and title, in the feed's order; item 2 is the third of three
		// news rows.
		assertEquals("01-12-2026 - Декабрьское меню", list.getAdapter().getItem(0).toString());
		assertEquals("15-12-2026 - Новый паб на Тверской", list.getAdapter().getItem(2).toString());

		shadowOf(list).performItemClick(0);
		AlertDialog shown = dialog();
		assertEquals("01-12-2026", title(shown));
		assertEquals("Глинтвейн и имбирный эль во всех пабах до конца зимы.", message(shown));
		ok(shown);
		shadowOf(list).performItemClick(2);
		assertEquals("www.newsfeed.example", message(dialog()));
	}

	@Test
	public void feedAnsweringOtherThan200ShowsTheNotConnectedItem() throws Exception {
		// The child server must be stopped first to free port 80 for the 503 server, and the
		// finally block restarts it for later tests.
		StubServer.stop();
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		try {
			NewsActivity news = open(NewsActivity.class, new Intent(app, NewsActivity.class));
			ListView list = news.findViewById(R.id.listView1);
			idleUntil(() -> list.getAdapter().getCount() == 1);
			// A non-200 answer leaves one placeholder item, and tapping it shows the not-connected
			// text.
			assertEquals("-- - --", list.getAdapter().getItem(0).toString());
			shadowOf(list).performItemClick(0);
			assertEquals("не подключайте", message(dialog()));
		} finally {
			down.stop(0);
			StubServer.restart();
		}
	}
}
