/*
 * Plain holder for one table_carte row, with one getter and setter per column and no checks; until
 * they are set, the int fields read 0 and the strings read null.
 */
package PrivaNor.com;

/**
 * The local card row: phone, user id, verification state and discount card number.
 */
public class carte {
	private int id;
	private String phone;
	private int iduser;
	private int verif;
	/**
	 * Holds the Carte column as text; registerWithCard in the tests waits until this no longer
	 * reads "0".
	 */
	private String cart_reduction;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public int getIduser() { return iduser; }
	public void setIduser(int iduser) { this.iduser = iduser; }
	public int getverif() { return verif; }
	public void setverif(int verif) { this.verif = verif; }
	public String getcart_reduction() { return cart_reduction; }
	public void setcart_reduction(String cart_reduction) { this.cart_reduction = cart_reduction; }
}
