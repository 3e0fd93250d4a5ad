/*
 * Holds four strings: the constructor maps (b, k, d, c) to ipbap, quantity, time and comm, and
 * toString shows time then ipbap.
 */
package PrivaNor.com;

public class reser
{
	private String time;
	private String quantity;
	private String ipbap;
	private String comm;

	public String getbap(){ return ipbap;}
	public String gethum(){ return quantity;}
	public String gettime(){return time; }
	public String getcomm(){return comm; }

 	public reser(String b, String k, String d, String c)
 	{
 		this.time=d;
 		this.quantity=k;
 		this.ipbap=b;
 		this.comm=c;
 	}
 	
	public String toString()
	{
		return time+" "+ipbap;
	} 
 
}
