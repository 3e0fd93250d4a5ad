/*
 * Immutable holder of five order strings, exposed through getters.
 */
package PrivaNor.com;

public class notes {
	private String order;
	private String summ;
	private String times;
	private String bar;
	private String idbar;
	public String getorder() { return order; }
	public String getsumm() { return summ; }
	public String gettimes() { return times; }
	public String getbar() { return bar; }
	public String getidbar() { return idbar; }
	public notes(String _o, String _s, String _t, String _b, String _idb) {
		this.order = _o;
		this.summ = _s;
		this.times = _t;
		this.bar = _b;
		this.idbar = _idb;
	}
	@Override
	public String toString() {
		// Produces four lines: times, then order, summ and bar, each after a Russian label with
		// non-breaking spaces; idbar is stored but left out of the text.
		return times + "\n" + "Номер\u00a0заказа: " + order + "\n" + "Сумма\u00a0по\u00a0счету: " + summ + "\n" +"Паб: " + bar ;
		
	}

}
