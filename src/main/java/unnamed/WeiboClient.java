package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's Sina Weibo client: sign-in, the friend list (each friend marked with the chat account
 * the app's server knows for them) and status posts, over the Weibo gateway at weibo.example.
 */
public class WeiboClient {
    private static final String SERVER = "http://weibo.example/weibo/";
    private static WeiboClient instance = null;
    private static String token = null;

    private Context context;

    public static synchronized WeiboClient getInstance() {
        if (instance == null) {
            instance = new WeiboClient();
        }
        return instance;
    }

    /** The token of the signed-in Weibo account, or null before a sign-in. */
    public static String getToken() {
        return token;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Signs in: 0 signed in, 1 the server could not be reached, 2 wrong name or password, 3 the
     * account has no Weibo opened.
     */
    public int login(String user, String password) throws Exception {
        byte[] answer = new HttpClient2().request(SERVER + "login?user=" + Uri.encode(user)
                + "&password=" + Uri.encode(password), 0, "");
        if (answer == null) {
            return 1;
        }
        JSONObject json = new JSONObject(new String(answer, "UTF-8"));
        int code = json.getInt("code");
        if (code == 0) {
            token = json.getString("token");
        }
        return code;
    }

    /** A page of friends: token the friend's chat account or "0", token secret their Weibo id. */
    public List<WeiboAccount> getFriends(int offset, int count) throws Exception {
        byte[] answer = new HttpClient2().download(SERVER + "friends?token=" + Uri.encode(token)
                + "&offset=" + offset + "&count=" + count);
        if (answer == null) {
            return null;
        }
        JSONArray rows = new JSONArray(new String(answer, "UTF-8"));
        List<WeiboAccount> friends = new ArrayList<WeiboAccount>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            WeiboAccount friend = new WeiboAccount();
            friend.setToken(row.getString("jid"));
            friend.setTokenSecret(row.getString("id"));
            friend.setUserId(row.getString("avatar"));
            friend.setUserName(row.getString("name"));
            friends.add(friend);
        }
        return friends;
    }

    public boolean postStatus(String text) {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("token", token));
        form.add(new BasicNameValuePair("text", text));
        return new HttpClient2().post(SERVER + "status", form);
    }
}
