/*
 * Callbacks for vCard parse events: start and end of the input, of records and of entries, plus
 * fields such as version, title, phones and email.
 */
package unnamed;

import java.util.List;

public interface VCardListener {  
    void onEnd();  
  
    void onEmail(String emailAddr);  
  
    void onEntryEnd();  
  
    void onEntryStart();  
  
    void onPhone(String type);  
  
    void onPhoneList(List phones);  
  
    void onStart();  
  
    void onTitle(String title);  
  
    void onVersion(String version);  
  
    void onRecordStart();
    
    void onRecordEnd();
}
