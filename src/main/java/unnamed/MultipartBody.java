package unnamed;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.nio.charset.Charset;

/**
 * A multipart/form-data body of text fields and files.
 */
public class MultipartBody extends MultipartEntity {

    public void addText(String name, String value) {
        addPart(name, new StringBody(value, ContentType.create("text/plain", Charset.forName("UTF-8"))));
    }

    public void addFile(String name, File file) {
        addPart(name, new FileBody(file));
    }
}
