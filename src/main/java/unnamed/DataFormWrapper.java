package unnamed;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DataForm;

import java.util.Iterator;

/**
 * Wraps a DataForm.
 *
 */
public class DataFormWrapper
{

    private DataForm data;

    public DataFormWrapper(DataForm dataForm)
    {
        data = dataForm;
    }

    /**
     * Returns a wrapper for the packet's "jabber:x:data" extension, or null
     * if there is none or its pages are set.
     *
     * @param packet The packet holding the DataForm.
     * @return The wrapper or null.
     */
    public static DataFormWrapper fromMessage(Packet packet)
    {
        // Looks for element "x" in namespace "jabber:x:data".
        PacketExtension packetExtension = packet.getExtension("x", "jabber:x:data");
        if (packetExtension != null)
        {
            // Any extension found under that name and namespace must be a DataFormExtension, or
            // this cast throws.
            DataForm data = (DataForm) packetExtension;
            if (data == null || data.getReportedData() != null)
                return null;
            else
                return new DataFormWrapper(data);
        } else
        {
            return null;
        }
    }

    /**
     * Returns the fields iterator of the wrapped extension itself.
     */
    public Iterator iterator(){
        return this.data.getFields();
    }
}
