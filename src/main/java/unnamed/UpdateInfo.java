/*
 * Plain holder for one update offer, filled in by UpdateChecker from the reply's v, tips and url
 * keys.
 */
package unnamed;

public class UpdateInfo {

	public String version = null;
	public String tips = null;
	public String url = null;
}
