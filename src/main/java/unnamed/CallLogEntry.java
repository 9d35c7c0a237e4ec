/*
 * Plain holder for one call record: name, type, number, duration and location.
 */
package unnamed;

public class CallLogEntry {
	public String name;
	public int type;
	public String number;
	public int duration;
	public String location;
}
