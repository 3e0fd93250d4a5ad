/*
 * Holds one reservation's date, bar, pers and comm strings for read-only access.
 */
package PrivaNor.com;

public class consulrez
{
	   private String date,bar,pers,comm;
	   /**
	    * Arguments come in the order bar, pers, date, comm, not in field order.
	    */
	   public consulrez(String _b,String _p,String _d,String _c){
	     date = _d;
	     bar=_b;
	     pers=_p;
	     comm=_c;
	   }
 public String getDate(){
    return  date;
 }
 public String getbar(){
	 return  bar;
 }
 public String getpers(){
	 return  pers;
 }
 public String getcomm(){
	 return comm;
 }
}
