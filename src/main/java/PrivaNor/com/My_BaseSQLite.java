/*
 * Creates table_carte the first time the database is opened, and on any version change drops it
 * and creates it again; its five columns match the fields of carte.
 */
package PrivaNor.com;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the clients database and creates the card table that CarteDB reads and writes.
 */
public class My_BaseSQLite extends SQLiteOpenHelper {
	private static final String CREATE_TABLE_CARTE = "CREATE TABLE table_carte ("
			+ "ID INTEGER PRIMARY KEY, Phone TEXT, Iduser INTEGER, Verif INTEGER, Carte TEXT);";

	public My_BaseSQLite(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CARTE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no rows: every stored card is discarded, and onCreate rebuilds the
		// table empty.
		db.execSQL("DROP TABLE table_carte;");
		onCreate(db);
	}
}
