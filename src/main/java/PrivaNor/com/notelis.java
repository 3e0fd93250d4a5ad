/*
 * Immutable holder of six strings; the constructor takes them in the order time, bap, cook, servi,
 * orde, comm, which differs from the field declaration order.
 */
package PrivaNor.com;

public class notelis {
 	private String time;
	private String bap;
	private String cook;
	private String servi;
	private String orde;
	private String comm;
	public String getbap() { return bap; }
	public String getcook() { return cook; }
	public String gettime() { return time; }
	public String getcomm() { return comm; }
	public String getserv() { return servi; }
	public String getorde() { return orde; }
	public notelis(String _t, String _p, String _co, String _s, String _or, String _c) {
		this.time = _t;
		this.bap = _p;
		this.cook = _co;
		this.servi = _s;
		this.orde = _or;
		this.comm = _c;
	}
	@Override
	public String toString() {
		// Renders five fields as labelled lines, with non-breaking spaces inside the labels; comm
		// is stored but left out of this text.
		return time + "\n" + "Номер\u00a0заказа: " + orde + "\n" + "Кухня: " + cook + "\n" +"Сервис: " + servi +"\n" + "Паб: " + bap + " ";
	} 

}
