/*
 * Tests the map, bill, nick and chat screens. They cover GoogleMapsActivity with its pub overlay,
 * menu and call link; check-in by distance from a simulated GPS location; removal of the location
 * listener; ChekingActivity's order lines and refresh; the nick flow through surnameActivity; and
 * sending and reloading in ChatteActivity. Screens opened directly receive the pub id as the "bar"
 * extra and, for the chat, the nick as "nik". Failures are caused by stopping StubServer and read
 * back as toasts.
 */
package PrivaNor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MapChatTest extends AppTest {
	/** The map with a location fix at the given point, once its pubs have loaded. */
	GoogleMapsActivity mapAt(double lat, double lng) throws Exception {
		// The location is given after the map has opened, so it reaches the map's location
		// listener through the shadow LocationManager.
		GoogleMapsActivity map = fromMenu(R.id.menu_carte, GoogleMapsActivity.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		MapView view = map.findViewById(R.id.maps);
		// Both conditions are needed: overlays mean the pubs were drawn, and the closed dialog
		// means loading ended.
		idleUntil(() -> !view.getOverlays().isEmpty() && !map.dialog.isShowing());
		return map;
	}

	@Test
	public void mapShowsThePubsAndAChosenPubsAddressAndPhone() throws Exception {
		registerWithCard("916", "3000001");
		// The map's load is held so that the map can be checked before the result reaches the UI
		// thread; an overlay present right after the release would mean the map was changed off
		// that thread.
		CountDownLatch hold = holdTasks();
		GoogleMapsActivity map = fromMenu(R.id.menu_carte, GoogleMapsActivity.class);
		MapView view = map.findViewById(R.id.maps);
		runHeldTasks(hold);
		assertTrue("the map changed off the UI thread", view.getOverlays().isEmpty());
		idleUntil(() -> !view.getOverlays().isEmpty() && !map.dialog.isShowing());
		ItemizedOverlay<?> pubs = (ItemizedOverlay<?>) view.getOverlays().get(0);
		assertEquals(3, pubs.size());
		assertEquals("Паб на Покровке", pubs.getItem(1).getTitle());
		// Coordinates are in millionths of a degree, so 55.759040 becomes 55759040.
		assertEquals(55759040, pubs.getItem(1).getPoint().getLatitudeE6());
		assertEquals(pubs.getCenter().getLatitudeE6(), view.getMapCenter().getLatitudeE6());
		// At first the map is centred on the overlay's centre at zoom 11; choosing a pub below
		// moves it to that pub at zoom 18.
		assertEquals(11, view.getZoomLevel());

		map.openOptionsMenu();
		// With a condition that is always true, this only idles the looper once so that the menu
		// gets built.
		idleUntil(() -> true);
		Menu menu = shadowOf(map).getOptionsMenu();
		assertEquals("Паб", menu.getItem(0).getTitle());
		assertEquals(3, menu.getItem(0).getSubMenu().size());
		assertEquals("Паб на Тверской", menu.getItem(0).getSubMenu().getItem(2).getTitle());

		// Item id 2 picks Паб на Покровке, whose address and phone then show, and the map centres
		// on its 55759040, 37646540.
		chooseMenu(map, 2);
		assertEquals("ул. Покровка, 17", ((TextView) map.findViewById(R.id.textView2)).getText().toString());
		TextView phone = map.findViewById(R.id.textView3);
		GeoPoint centre = view.getMapCenter();
		assertEquals(55759040, centre.getLatitudeE6());
		assertEquals(37646540, centre.getLongitudeE6());
		assertEquals(18, view.getZoomLevel());
		phone.performClick();
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Tapping the phone starts an ACTION_CALL with the pub's number as a tel: URI.
		assertEquals("tel:+74951110002", call.getDataString());
	}

	@Test
	public void checkInNearAPubPostsItAndOpensTheBill() throws Exception {
		registerWithCard("916", "3000002");
		// This point differs from Паб на Арбате at 55.751244, 37.594160 by 0.000056 degrees of
		// latitude and 0.00004 of longitude, a few metres, so check-in is offered.
		GoogleMapsActivity map = mapAt(55.751300, 37.594200);
		View check = map.findViewById(R.id.button1);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.performClick();
		Intent bill = shadowOf(map).getNextStartedActivity();
		assertEquals(ChekingActivity.class.getName(), bill.getComponent().getClassName());
		// The bill receives the checked-in pub's id as its "bar" extra.
		assertEquals("1", bill.getStringExtra("bar"));
		idleUntil(() -> !map.dialog.isShowing());
		assertTrue(Files.readString(StubServer.LOG.toPath()).contains("check-in: user " + card().getIduser() + " at pub 1"));
	}

	@Test
	public void checkInSendsThePubInRangeWhateverTheFeedsOrder() throws Exception {
		// The pub in range is listed second, so the check-in must choose by distance rather than
		// take the first row; the other pub is about 3 km away.
		StubServer.restartWith("pubs.tsv", "2\tПаб на Покровке\tул. Покровка, 17\t+74951110002\t55.759040\t37.646540\n"
				+ "1\tПаб на Арбате\tул. Арбат, 10\t+74951110001\t55.751244\t37.594160\n");
		try {
			registerWithCard("916", "3000006");
			GoogleMapsActivity map = mapAt(55.751300, 37.594200);
			map.findViewById(R.id.button1).performClick();
			assertEquals("1", shadowOf(map).getNextStartedActivity().getStringExtra("bar"));
		} finally {
			StubServer.restart();
		}
	}

	@Test
	public void leavingTheMapStopsItsLocationUpdates() throws Exception {
		startApp(); // the card row the map reads
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ActivityController<GoogleMapsActivity> map = Robolectric.buildActivity(GoogleMapsActivity.class,
				new Intent(app, GoogleMapsActivity.class)).setup();
		awaitTasks();
		// After setup and its tasks the map must have registered a listener, and destroy must
		// remove it.
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		map.destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void farFromEveryPubTheCheckButtonStaysHidden() throws Exception {
		registerWithCard("916", "3000003");
		// 55.760000 lies 0.008756 degrees north of Паб на Арбате, close to a kilometre, and the
		// other pubs are farther still.
		GoogleMapsActivity map = mapAt(55.760000, 37.594160);
		// GONE rather than INVISIBLE, so the button takes up no space.
		assertEquals(View.GONE, map.findViewById(R.id.button1).getVisibility());
	}

	ChekingActivity bill(String pub) {
		return open(ChekingActivity.class, new Intent(app, ChekingActivity.class).putExtra("bar", pub));
	}

	@Test
	public void billListsTheOrderLinesWithTheirSumAndRefreshReloads() throws Exception {
		registerWithCard("916", "1000001");
		ChekingActivity bill = bill("1");
		ListView lines = bill.findViewById(R.id.listView1);
		TextView sum = bill.findViewById(R.id.textView2);
		// The sum becomes visible when the bill's load finishes, so this waits for the loaded
		// lines.
		idleUntil(() -> sum.getVisibility() == View.VISIBLE);
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("Гиннесс", lines.getAdapter().getItem(0));
		// The sum is printed as a double with its label, padding and currency text, all matched
		// exactly.
		assertEquals("Сумма:             850.0 Pуб.", sum.getText().toString());

		CountDownLatch hold = holdTasks();
		// The refresh runs behind the hold. The list must still match its adapter once the
		// reload's background part has run, and afterwards the count is 2 again, not 4, so a
		// reload replaces the lines instead of adding to them.
		bill.findViewById(R.id.imageButton1).performClick();
		runHeldTasks(hold);
		assertListInStep(lines);
		idleUntil(() -> lines.getAdapter().getCount() == 2);
		assertEquals("Сумма:             850.0 Pуб.", sum.getText().toString());
	}

	/** Taps the chat button of the bill at pub 2 and waits for its answer. */
	ChekingActivity tapChat() throws Exception {
		ChekingActivity bill = bill("2");
		bill.findViewById(R.id.button1).performClick();
		// The chat tap first asks the server about the nick behind a loading dialog.
		idleUntil(() -> !bill.dialog.isShowing());
		return bill;
	}

	@Test
	public void userWithoutNickSetsOneAndReturnsToTheBill() throws Exception {
		registerWithCard("916", "3000004");
		ChekingActivity bill = tapChat();
		AlertDialog noNick = dialog();
		assertEquals("У вас нет Ника, добавите ник..   ", message(noNick));
		ok(noNick);
		surnameActivity nick = openNext(bill, surnameActivity.class);

		nick.findViewById(R.id.button1).performClick();
		// An empty nick is refused on the spot with a toast.
		assertEquals("Добавьте Ник", ShadowToast.getTextOfLatestToast());
		((EditText) nick.findViewById(R.id.editText1)).setText("Бармалей");
		nick.findViewById(R.id.button1).performClick();
		// Waits for the save to finish, which shows as surnameActivity starting the next screen.
		idleUntil(() -> shadowOf(nick).peekNextStartedActivity() != null);
		// The reopened bill carries pub 2 back through its "bar" extra.
		assertEquals("2", openNext(nick, ChekingActivity.class).getIntent().getStringExtra("bar"));

		ChekingActivity again = tapChat();
		ChatteActivity chat = openNext(again, ChatteActivity.class);
		// With the nick saved, the chat tap now opens ChatteActivity with that nick in "nik".
		assertEquals("Бармалей", chat.getIntent().getStringExtra("nik"));
	}

	@Test
	public void aNickTheServerDidNotSaveKeepsTheNickScreen() throws Exception {
		registerWithCard("916", "3000007");
		surnameActivity nick = open(surnameActivity.class, new Intent(app, surnameActivity.class).putExtra("bar", "2"));
		// Clears the intents from earlier steps, so the null checks below see only what the nick
		// screen starts.
		shadowOf(app).clearNextStartedActivities();
		EditText field = nick.findViewById(R.id.editText1);
		StubServer.stop();
		field.setText("Бармалей");
		nick.findViewById(R.id.button1).performClick();
		awaitTasks();
		assertNull(shadowOf(nick).getNextStartedActivity());
		assertEquals("Ник\u00a0не\u00a0сохранён", ShadowToast.getTextOfLatestToast());

		StubServer.restart();
		field.setText("   "); // the server refuses a blank nick
		nick.findViewById(R.id.button1).performClick();
		awaitTasks();
		assertNull(shadowOf(nick).getNextStartedActivity());
		// Two toasts in all, one for each failed save, and no screen started.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void chatShowsASentMessageAtOnceAndFromTheServer() throws Exception {
		registerWithCard("916", "3000005");
		ChatteActivity chat = open(ChatteActivity.class,
				new Intent(app, ChatteActivity.class).putExtra("bar", "3").putExtra("nik", "Гость"));
		ViewGroup messages = chat.findViewById(R.id.messagesContainer);
		idleUntil(() -> !chat.dialog.isShowing());
		// Counting the existing messages lets the new one be found by its index.
		int before = messages.getChildCount();

		((EditText) chat.findViewById(R.id.editText1)).setText("Кто идёт на матч?");
		chat.findViewById(R.id.button1).performClick();
		// The sent message must appear as one new child before any answer from the server.
		idleUntil(() -> messages.getChildCount() == before + 1);
		assertTrue(((TextView) messages.getChildAt(before)).getText().toString().contains("Кто идёт на матч?"));
		awaitTasks();

		// Refresh reloads from the server; the last message must then be the server's copy, which
		// carries the same text together with "Ник:No".
		chat.findViewById(R.id.imageButton1).performClick();
		idleUntil(() -> !chat.dialog.isShowing());
		TextView last = (TextView) messages.getChildAt(messages.getChildCount() - 1);
		assertTrue(last.getText().toString().contains("Кто идёт на матч?"));
		assertTrue(last.getText().toString().contains("Ник:No"));

		StubServer.stop();
		((EditText) chat.findViewById(R.id.editText1)).setText("А кто платит?");
		chat.findViewById(R.id.button1).performClick();
		awaitTasks();
		// A send with the server stopped reports the failure by toast.
		assertEquals("Сообщение\u00a0не\u00a0отправлено", ShadowToast.getTextOfLatestToast());
	}
}
