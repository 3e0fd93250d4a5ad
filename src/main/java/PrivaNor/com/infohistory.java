/*
 * Immutable holder for one match-history row built by historyparie; toString gives the list text
 * in three lines: teams and scores, then the comment, then the result.
 */
package PrivaNor.com;

public class infohistory {
	private String team1;
	private String team2;
	private String f1;
	private String f2;
	private String comm;
	private String result;
	public String getteam1() { return team1; }
	public String getteam2() { return team2; }
	public String getf1() { return f1; }
	public String getf2() { return f2; }
	public String getcomm() { return comm; }
	public String getresult() { return result; }
	public infohistory(String t1, String ff1, String t2, String ff2, String com, String res) {
		this.team1 = t1;
		this.team2 = t2;
		this.f1 = ff1;
		this.f2 = ff2;
		this.comm = com;
		this.result = res;
	}
	@Override
	public String toString() {
		// An empty comment leaves the middle line blank.
		return team1 + "  " + f1 + "  " + team2 + " " + f2 + "\n" + comm + "\n" + result + " ";
	} 

}
