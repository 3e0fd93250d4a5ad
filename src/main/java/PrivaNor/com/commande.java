/*
 * Holds the strings qte and prix; toString joins them with eight spaces and adds a fixed suffix,
 * so "2" and "300" give "2        300" plus that suffix.
 */
package PrivaNor.com;

public class commande
{
    private String qte,prix;
    public String getqte()
    {
    	return qte;
    }
    public String getprix()
    {
    	return prix;
    }
    public commande(String _q,String _p)
    {
    	qte = _q;
    	prix = _p;
    }
    public String toString()
    {
    	return qte+("        ")+prix+(" P\u0443\u0431.");
    }
}
