/*
 * Wraps one name string, which getName and toString both return unchanged.
 */
package PrivaNor.com;

public class Resto
{
    private String name;
    public String getName()
    {
    	return name;
    }
    public Resto(String _n)
    {
    	name = _n;
    }
    public String toString()
    {
    	return name;
    }
}
