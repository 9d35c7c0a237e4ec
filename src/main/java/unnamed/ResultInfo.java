/*
 * Plain holder of a status code with a message and detail text.
 */
package unnamed;

public class ResultInfo {
	public int status;
	public String message;
	public String detail;
}
