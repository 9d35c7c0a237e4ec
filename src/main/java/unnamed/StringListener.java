/*
 * Callback interface that receives one string through onString.
 */
package unnamed;

public interface StringListener {

    public abstract void onString(String s);
}
