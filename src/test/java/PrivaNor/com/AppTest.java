/*
 * Base class for the app's Robolectric tests. Before each test it makes sure StubServer is up,
 * routes every AsyncTask to one executor the test owns, and resets the app's static counters;
 * after each test it waits for that executor to drain. The helpers build on each other: awaitTasks
 * and idleUntil pump the main looper while they poll, open and openNext turn started intents into
 * live activities, and dialog finds the newest showing alert. register, registerWithCard and
 * fromMenu replay the user paths that later tests start from.
 */
package PrivaNor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app as a user does, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	Application app;
	/** One thread, in order, as AsyncTask.execute runs tasks; known here so each test can wait for them. */
	final ThreadPoolExecutor tasks = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

	@Before
	public void startServerAndFreshProcess() throws Exception {
		StubServer.ensure();
		app = RuntimeEnvironment.getApplication();
		// This must come after the application exists and before any activity is built; otherwise
		// the app's tasks would run elsewhere, and awaitTasks, which watches only this pool, could
		// not wait for them.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// a new process: the app's static counters start over
		PrivanorActivity.createCount = 0;
		NewsActivity.launchCount = 0;
		formular.attemptCount = 1;
		GoogleMapsActivity.latGPS = 0;
		GoogleMapsActivity.lngGPS = 0;
	}

	@After
	public void finishBackgroundWork() throws InterruptedException {
		// Waiting first keeps a task from one test from running on into the next; shutdown then
		// lets the single worker thread end.
		awaitTasks();
		tasks.shutdown();
	}

	void awaitTasks() throws InterruptedException {
		// Both checks are needed, because the queue can be empty while the one worker still runs a
		// task; the final idle then delivers whatever results that task posted to the main looper.
		idleUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keeps the app's background tasks from running until the returned latch is counted down. */
	CountDownLatch holdTasks() {
		CountDownLatch hold = new CountDownLatch(1);
		// The pool has one core and one maximum thread and an unbounded queue. This blocker,
		// queued first, runs before any task the app adds later, so those tasks wait in the queue
		// while the test inspects the UI.
		tasks.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that was cleared when the wait was broken.
				Thread.currentThread().interrupt();
			}
		});
		return hold;
	}

	/** Runs the held tasks to their end while the UI thread stands still, as it may while they run. */
	void runHeldTasks(CountDownLatch hold) throws Exception {
		hold.countDown();
		// The empty task sits behind the held ones on the single thread, so it completes only
		// after all of them have run. The main looper is not idled here, so their UI callbacks are
		// still pending. The 30 s bound turns a hang into a TimeoutException.
		tasks.submit(() -> { }).get(30, TimeUnit.SECONDS);
	}

	/** What a ListView checks when it lays out: its adapter's data changed only with notice, on the UI thread. */
	static void assertListInStep(ListView list) {
		// Meant to be called right after runHeldTasks, before the looper idles: a change posted
		// properly has not yet reached either count, while a change made from the worker thread
		// already shows in the adapter's count.
		assertEquals("the list's data changed off the UI thread", list.getCount(), list.getAdapter().getCount());
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms for at most 30 s. It idles the main looper before each check so that
		// posted results can make the condition true; the condition itself runs on the test
		// thread.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(50);
		}
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity of the expected class that was started last. */
	static <T extends Activity> T openNext(Activity from, Class<T> expected) {
		Intent next = null;
		// Drains the whole queue of started intents and keeps the last match, so earlier starts
		// are dropped and the queue is empty afterwards.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			next = expected.getName().equals(i.getComponent().getClassName()) ? i : next;
		}
		assertNotNull(expected.getSimpleName() + " not started", next);
		return open(expected, next);
	}

	static void chooseMenu(Activity activity, int id) {
		// Performs the options-menu item by its id as if the user picked it, then idles so the
		// work its handler posts gets run.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog opened last, progress dialogs aside. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from newest to oldest so that a later dialog wins; the isShowing check skips
		// dialogs that were shown and have since closed.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** The dialog that the app shows once its background tasks are done, not an older one still open. */
	AlertDialog awaitDialog() throws InterruptedException {
		// Draining the tasks first makes sure the dialog their result opens exists, so an older
		// dialog still open is not returned in its place.
		awaitTasks();
		idleUntil(() -> dialog() != null);
		return dialog();
	}

	static String title(AlertDialog d) {
		// Reads the app's custom dialog layout; on a dialog built without it, findViewById returns
		// null and this throws a NullPointerException.
		return ((TextView) d.findViewById(R.id.textView13)).getText().toString();
	}

	static String message(AlertDialog d) {
		return ((TextView) d.findViewById(R.id.textView22)).getText().toString();
	}

	static void ok(AlertDialog d) {
		// The idle after the click lets the button's consequences, such as a started activity or a
		// queued task, be posted before the next step.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	carte card() {
		// Builds a new CarteDB for each read, so no helper object is carried between calls.
		return new CarteDB(app).getcarteWithPhone();
	}

	/** Starts the app and opens formular from its menu, as a new user does. */
	PrivanorActivity startApp() {
		return open(PrivanorActivity.class, new Intent(app, PrivanorActivity.class));
	}

	formular openFormular() throws InterruptedException {
		PrivanorActivity main = startApp();
		chooseMenu(main, R.id.menu_news);
		formular form = openNext(main, formular.class);
		Spinner pubs = form.findViewById(R.id.spinner1);
		// The spinner is filled once the app's load of pubs finishes, so a non-empty adapter means
		// formular is ready to be filled in.
		idleUntil(() -> pubs.getAdapter().getCount() > 0);
		return form;
	}

	/** Fills formular and taps save once: code 9XX, seven digits, a name. */
	static void fill(formular form, String code, String digits, String name) {
		((EditText) form.findViewById(R.id.editText3)).setText(code);
		((EditText) form.findViewById(R.id.editText1)).setText(digits);
		((EditText) form.findViewById(R.id.editText2)).setText(name);
		form.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void typeCode(AlertDialog codeDialog, String code) {
		((EditText) codeDialog.findViewById(R.id.editText1)).setText(code);
		ok(codeDialog);
	}

	/** Registers +7 code digits through formular with the code from the server's SMS log. */
	formular register(String code, String digits, String name) throws Exception {
		formular form = openFormular();
		fill(form, code, digits, name);
		// The phone is built as "+7", then the code, then the digits: "916" and "7000001" give
		// "+79167000001". The first awaited dialog asks for the code, and the second is the answer
		// to it.
		typeCode(awaitDialog(), StubServer.smsCode("+7" + code + digits));
		ok(awaitDialog());
		return form;
	}

	/** Registers, then lets testservice fetch the card, as after the right code. */
	void registerWithCard(String code, String digits) throws Exception {
		register(code, digits, "Иван");
		// The service is only created, never sent a start command.
		ServiceController<testservice> service = Robolectric.buildService(testservice.class).create();
		// Polls until the stored card text differs from "0"; destroying the service afterwards
		// keeps it from acting during later steps.
		idleUntil(() -> !"0".equals(card().getcart_reduction()));
		service.destroy();
	}

	/** Opens a main-menu item of a fresh start of the app. */
	<T extends Activity> T fromMenu(int item, Class<T> expected) {
		// Each call builds a new PrivanorActivity rather than reusing one from an earlier step.
		PrivanorActivity main = startApp();
		chooseMenu(main, item);
		return openNext(main, expected);
	}
}
