/*
 * Helpers for the client protocol: parsing server replies from XML or a packed binary layout into
 * ResponseData, storing logon credentials in the default shared preferences, converting gzip data
 * between streams, files and byte arrays, and checking mobile numbers, passwords and character
 * ranges. The parsers return null or a partly filled ResponseData rather than throwing, and bad
 * numeric text becomes 0 through parseIntSafe and parseLongSafe. The three credential keys are
 * written together by saveLogonCredentials, read back by getLogonCredentials, and removed in full
 * or in part by the two clear methods.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo360.kouxin.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProtocolUtils {
    /**
     * Charset for every string-to-byte conversion in this class. It is public and mutable, so a
     * change affects all of them at once.
     */
    public static String charsetName = "utf-8";

    /**
     * Null, empty and non-numeric text all give 0, so a returned 0 cannot be told apart from a
     * real zero.
     */
    public static int parseIntSafe(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        } catch (Exception ignore) {}
        return 0;
    }

    /**
     * Returns null unless both the user name and the password are stored; the IMSI may be empty.
     */
    public static ContactEntry getLogonCredentials(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String username = prefs.getString("LOGON_USER_NAME", "");
        String password = prefs.getString("LOGON_PASSWORD", "");
        String imsi = prefs.getString("LOGON_IMSI", "");

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return null;
        }

        return new ContactEntry(username, password, imsi);
    }

    /**
     * Reads only direct element children of the root, by tag name. Unknown tags are ignored, and a
     * repeated tag overwrites the earlier value.
     */
    public static ResponseData parseXmlResponse(InputStream inputStream) {
        ResponseData responseData = new ResponseData();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            Element root = doc.getDocumentElement();

            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element)child;
                    if ("retcode".equals(ele.getNodeName())) {
                        // The first child is taken as the text node. An empty element has none,
                        // and the resulting exception makes the whole parse return null.
                        responseData.setRetcode(parseIntSafe(ele.getFirstChild().getNodeValue()));
                    } else if ("desc".equals(ele.getNodeName())) {
                        responseData.setDesc(ele.getFirstChild().getNodeValue());
                    } else if ("rcdid".equals(ele.getNodeName())) {
                        responseData.setRcdid(parseIntSafe(ele.getFirstChild().getNodeValue()));
                    } else if ("timestamp".equals(ele.getNodeName())) {
                        responseData.setTimestamp(parseLongSafe(ele.getFirstChild().getNodeValue()));
                    } else if ("comment".equals(ele.getNodeName())) {
                        responseData.setComment(ele.getFirstChild().getNodeValue());
                    } else if ("size".equals(ele.getNodeName())) {
                        responseData.setSize(parseLongSafe(ele.getFirstChild().getNodeValue()));
                    } else if ("rcddata".equals(ele.getNodeName())) {
                        String value = ele.getFirstChild().getNodeValue();
                        if (!TextUtils.isEmpty(value)) {
                            // The rcddata text is stored as its bytes in charsetName; an empty
                            // value leaves the data unset.
                            responseData.setData(value.getBytes(charsetName));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in parsing or in a setter discards the fields already read and returns
            // null.
            return null;
        }

        return responseData;
    }

    public static long parseLongSafe(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
        } catch (Exception ignore) {}
        return 0;
    }

    /**
     * Layout, little-endian: 2-byte retcode, 2-byte description length, description, 2-byte md5
     * length, md5 text, then an optional 4-byte data length and the data. For example, {0,0, 2,0,
     * 'o','k', 0,0} gives retcode 0, desc "ok", an empty md5, and no data, because the offset
     * reaches the length of 8.
     */
    public static ResponseData parseBinaryResponse(byte[] data) {
        ResponseData responseData = null;
        try {
            responseData = new ResponseData();

            int offset = 0;
            byte[] intBuf = new byte[2];
            byte[] longBuf = new byte[4];
            System.arraycopy(data, 0, intBuf, 0, 2);
            offset += 2;
            // Two-byte fields are sign-extended, so 0xFF 0xFF reads as -1.
            responseData.setRetcode(ByteConverter.bytesToIntPadded(intBuf));

            System.arraycopy(data, offset, intBuf, 0, 2);
            offset += 2;
            int descLen = ByteConverter.bytesToIntPadded(intBuf);
            byte[] descValue = new byte[descLen];
            System.arraycopy(data, offset, descValue, 0, descLen);
            offset += descLen;
            responseData.setDesc(new String(descValue, charsetName));

            System.arraycopy(data, offset, intBuf, 0, 2);
            offset += 2;
            int md5Len = ByteConverter.bytesToIntPadded(intBuf);
            byte[] md5Value = new byte[md5Len];
            System.arraycopy(data, offset, md5Value, 0, md5Len);
            offset += md5Len;
            responseData.setMd5Data(new String(md5Value, charsetName));

            // The data section is optional: its length is read only when bytes remain after the
            // md5 text, and the payload only when bytes remain after that length.
            if (offset < data.length) {
                System.arraycopy(data, offset, longBuf, 0, 4);
                offset += 4;
                int dataLen = ByteConverter.bytesToIntPadded(longBuf);
                if (offset < data.length) {
                    byte[] respData = new byte[dataLen];
                    System.arraycopy(data, offset, respData, 0, dataLen);
                    responseData.setData(respData);
                }
            }
        } catch (Exception e) {
            // Unlike the XML parser, a short or malformed buffer still returns the object, holding
            // whatever fields were set before the failure.
            e.printStackTrace();
        }

        return responseData;
    }

    public static void saveLogonCredentials(Context context, ContactEntry logonName) {
        if (logonName != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // The entry's value becomes the user name and its sort key the password. The IMSI
            // comes from the device at save time, not from the entry.
            editor.putString("LOGON_USER_NAME", logonName.getValue());
            editor.putString("LOGON_PASSWORD", logonName.getSortKey());
            editor.putString("LOGON_IMSI", Utils.getSubscriberId2(context));
            editor.commit();
        }
    }

    /**
     * Lowercased entries from the raw resource, loaded by the first call that reaches the list
     * check and kept for the life of the process.
     */
    static String[] weakPasswords = null;

    /**
     * Checks run from cheapest to costliest: the number containing the password, a single repeated
     * character such as "aaaa", then the resource list. The password must be non-empty, because
     * its first character is read.
     */
    public static boolean isWeakPassword(Context context, String number, String password) {
        // 账号包含密码
        if (number.contains(password)) {
            return true;
        }

        // 全部重复
        boolean isDuplicate = true;
        char zeroChar = password.charAt(0);
        for (int i = 1, size = password.length(); i < size; ++i) {
            if (password.charAt(i) != zeroChar) {
                isDuplicate = false;
                break;
            }
        }

        if (isDuplicate) {
            return true;
        }

        // 其他弱密码
        if (weakPasswords == null) {
            ArrayList<String> allWeakPassword = new ArrayList<String>();
            String line = null;
            InputStream is = context.getResources().openRawResource(R.raw.week_pwd_filter);
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader bufReader = new BufferedReader(reader);
            try {
                while ((line = bufReader.readLine()) != null) {
                    // A line may hold several comma-separated entries; each is lowercased so that
                    // the later comparison ignores case.
                    String[] tempArray = line.split(",");
                    for (int i = 0; i < tempArray.length; ++i) {
                        allWeakPassword.add(tempArray[i].toLowerCase());
                    }
                }
            } catch (IOException e) {
                // If reading fails, the entries read so far are still cached and never reloaded.
                e.printStackTrace();
            }

            weakPasswords = new String[allWeakPassword.size()];
            allWeakPassword.toArray(weakPasswords);
        }

        String pwd = password.toLowerCase();
        for (int i = 0; i < weakPasswords.length; ++i) {
            // A hit is any list entry that contains the lowercased password as a substring; for
            // example, an entry "123456" flags the password "234".
            if (weakPasswords[i].contains(pwd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the decompressed stream to destinationFile and returns false on any error. Closing
     * the GZIPInputStream also closes the caller's stream.
     */
    public static boolean gunzipToFile(InputStream gzipInputStream, File destinationFile) {
        boolean succeed = true;

        GZIPInputStream in = null;
        BufferedOutputStream buffOut = null;
        try {
            in = new GZIPInputStream(new BufferedInputStream(gzipInputStream));
            // Opening with append false replaces any existing content of the file.
            buffOut = new BufferedOutputStream(new FileOutputStream(destinationFile, false));
           
            // Transfer bytes from the compressed file to the Output file
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                buffOut.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The destination may already hold partial output when false is returned.
            succeed = false;
        } finally {
            // Close the file and stream
            try {
                if (in != null) {
                    in.close();
                }
                if (buffOut != null) {
                    buffOut.close();
                }
            } catch (Exception ignore) {}
        }

        return succeed;
    }

    /**
     * 判断list是否为空
     * @param list
     * @return true: 空, false: 非空
     */
    public static boolean isEmptyList(List<?> list) {
        return list == null || list.size() <= 0;
    }

    /**
     * 判断set是否为空
     * @param set
     * @return true: 空, false: 非空
     */
    public static boolean isEmptySet(Set<?> set) {
        return set == null || set.size() <= 0;
    }

    public static byte[] gzipFileToBytes(File srcFile) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        GZIPOutputStream gout = null;
        InputStream in = null;
        try {
            gout = new GZIPOutputStream(out);

            // If srcFile is not a regular file, the result is a valid gzip stream of no content
            // rather than null.
            if (srcFile.isFile()) {
                in = new BufferedInputStream(new FileInputStream(srcFile));
                byte[] data = new byte[4096];
                int offset;
                while ((offset = in.read(data)) != -1) {
                    gout.write(data, 0, offset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still closes the streams before null is returned.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (gout != null) {
                    // gout must be closed before toByteArray, so that the gzip trailer has been
                    // written into out.
                    gout.close();
                }

                out.close();
            } catch (Exception ignore) {}
        }

        return out.toByteArray();
    }

    public static void clearLogonCredentials(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("LOGON_USER_NAME");
        editor.remove("LOGON_PASSWORD");
        editor.remove("LOGON_IMSI");
        editor.commit();
    }

    public static void clearPasswordAndImsi(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // LOGON_USER_NAME stays, so getLogonCredentials returns null afterwards while the name
        // remains stored.
        editor.remove("LOGON_PASSWORD");
        editor.remove("LOGON_IMSI");
        editor.commit();
    }

    /**
     * Accepts exactly 11 ASCII digits that start with 1 followed by 3, 4, 5 or 8: 13800000000
     * passes, while 12800000000 fails at the second digit.
     */
    public static boolean isValidMobileNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        final int length = number.length();
        if (length != 11) {
            // 必须是11为手机号码
            return false;
        }

        if (number.charAt(0) != '1') {
            // 第1位是固定1
            return false;
        }

        if (number.charAt(1) != '3' && 
            number.charAt(1) != '4' && 
            number.charAt(1) != '5' &&  
            number.charAt(1) != '8') {
            // 第2位是3,4,5,8
            return false;
        }

        // 后面全部是数字
        for (int i = 2; i < length; ++i) {
            if (number.charAt(i) < '0' || number.charAt(i) > '9') {
                return false;
            }
        }

        return true;
    }

    /**
     * True when every UTF-16 unit is at most 255, so any surrogate pair fails. An empty string is
     * true.
     */
    public static boolean isLatin1(String str){
        int length = str.length();
        for(int i = 0; i < length; i++){
            char tmp = str.charAt(i);
            if(tmp < 0 || tmp > 255){
                return false;
            }
        }
        return true;
    }

    public static ResponseData parseResponseFromString(String buffer) {
        ResponseData one = null;
        try {
            // Returns null when encoding fails or when parseXmlResponse itself returns null.
            InputStream inputStream = new ByteArrayInputStream(buffer.getBytes(charsetName));
            one = parseXmlResponse(inputStream);
            inputStream.close();
        } catch (Exception ignored) {}

        return one;
    }

    public static String encodeMessage(String message) {
        String encodedMessage = null;
        try {
            // Hex text of the message's bytes in charsetName; the result stays null if encoding
            // fails.
            encodedMessage = Utils.toHexString(message.getBytes(charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedMessage;
    }

    public static String buildSignedQuery(String query) {
        // Sign is the MD5 hex of a fixed format string wrapped around the MD5 hex of the whole
        // query. The query passed in must be exactly the text that is sent, since any change
        // alters the sign.
        return String.format("%s&Sign=%s",
                query, Utils.md5HexOfString(String.format("360_%s_mobile", Utils.md5HexOfString(query))));
    }
}
