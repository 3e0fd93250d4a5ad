/*
 * Wraps one string, which getName and toString both return unchanged.
 */
package PrivaNor.com;

public class Resp
{
    private String sms;
    public String getName()
    {
    	return sms;
    }
    public Resp(String _n)
    {
    	sms = _n;
    }
    public String toString()
    {
    	return sms;
    }
}
