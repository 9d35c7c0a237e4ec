/*
 * Static fields shared across the app: a charset name and the current user's ContactEntry, set
 * after a successful registration.
 */
package unnamed;

/**
 * 定义全局变量holder，方便使用。
 * 
 *
 */
public class SessionHolder {
    public static String charset = "utf-8";
	/*
     * 用户信息，ContactEntry类
     */
    public static ContactEntry config;
}
