/*
 * Keeps one local card record in a single SQLite table. insertCarte seeds a row of "0" values,
 * getcarteWithPhone reads the row with ID 1, updateCarte overwrites a row chosen by ID, and
 * removeCarteWithID drops every row from ID 2 upward. nbre_saving returns the row count. Every
 * method opens its own database through My_BaseSQLite and closes it before returning, so no
 * connection is held between calls.
 */
package PrivaNor.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class CarteDB {
	private static final int VERSION_DB = 1;
	private static final String NAME_DB = "clients_obriens";
	private static final String TABLE_CARTE= "table_carte";
	
	private static final String COL_ID = " ID";
	/**
	 * The NUM_COL_ values are cursor positions that follow the order of the projection array in
	 * getcarteWithPhone, not the table layout, so reordering that array means changing these too.
	 */
	private static final int NUM_COL_ID = 0;
	
	private static final String COL_PHONE = " Phone";
	private static final int NUM_COL_PHONE = 1;
	
	private static final String COL_IDUSER = "Iduser";
	private static final int NUM_COL_IDUSER = 2;
	
	private static final String COL_VERIF = "Verif";
	private static final int NUM_COL_VERIF = 3;
	
	private static final String COL_CARTE = "Carte";
	private static final int NUM_COL_CARTE = 4;
	
	private My_BaseSQLite BaseSQLite;
	
	public  CarteDB (Context context) {
		BaseSQLite = new My_BaseSQLite(context, NAME_DB, null, VERSION_DB);	
	}
	
	public void insertCarte() {
		SQLiteDatabase DB = BaseSQLite.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_PHONE, "0");
		values.put(COL_IDUSER, "0");
		values.put(COL_VERIF, "0");
		values.put(COL_CARTE, "0");
		DB.insert(TABLE_CARTE, null, values);
		DB.close();
		
	}
	
	public int nbre_saving () {
		String SQL_STATEMENT = "SELECT COUNT(*) FROM " + TABLE_CARTE;
		SQLiteDatabase gDB = BaseSQLite.getReadableDatabase();
		SQLiteStatement statement = gDB.compileStatement(SQL_STATEMENT);		
		int count = (int)statement.simpleQueryForLong();
		statement.close();
		gDB.close();
		return count;
	}
	
	/**
	 * Always reads the row with ID 1 and maps its five columns into a new carte through the
	 * NUM_COL_ indexes.
	 */
	public carte getcarteWithPhone() {
		 SQLiteDatabase gDB = BaseSQLite.getReadableDatabase();
		Cursor c = gDB.query(TABLE_CARTE, new String[]{COL_ID,COL_PHONE,COL_IDUSER,
		COL_VERIF, COL_CARTE}, COL_ID + "=?",
		new String[]{String.valueOf(1)}, null, null, null, null);
		
		carte client_carte = null;
		if (c!=null) {
			 c.moveToFirst(); 
			 client_carte= new carte ();
			 client_carte.setId(c.getInt(NUM_COL_ID));
			 client_carte.setPhone(c.getString(NUM_COL_PHONE));
			 client_carte.setIduser(c.getInt(NUM_COL_IDUSER));
			 client_carte.setverif(c.getInt(NUM_COL_VERIF));
			 client_carte.setcart_reduction(c.getString(NUM_COL_CARTE));
			 c.close() ;
			 gDB.close();
		}
		return client_carte;
		}
	
	/**
	 * ID_str is joined into the where clause as a number, so 1 gives a clause matching ID 1. Only
	 * that row's four non-ID columns are rewritten.
	 */
	public void updateCarte(int ID_str, carte karte) {
		SQLiteDatabase DB = BaseSQLite.getWritableDatabase();
		ContentValues updatevalues = new ContentValues();
		updatevalues.put (COL_PHONE, karte.getPhone());
		updatevalues.put (COL_IDUSER, karte.getIduser());
		updatevalues.put (COL_VERIF, karte.getverif());
		updatevalues.put (COL_CARTE, karte.getcart_reduction());
		DB.update(TABLE_CARTE,updatevalues, COL_ID + " = " + ID_str ,null);
	    DB.close();
        }
	
	/**
	 * Deletes every row whose ID is 2 or more, which leaves at most row 1, the one
	 * getcarteWithPhone reads.
	 */
	public void removeCarteWithID() {
		SQLiteDatabase DB = BaseSQLite.getWritableDatabase();
		DB.delete(TABLE_CARTE, COL_ID+" >= ?",new String[]{String.valueOf(2)});
        DB.close();
	}
	
	
	
}
