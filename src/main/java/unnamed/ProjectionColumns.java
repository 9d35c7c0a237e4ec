/*
 * Holds fixed column-name arrays, which serve as query projections for call-log, phone and
 * contact-data rows.
 */
package unnamed;

public class ProjectionColumns {

    public static final String[] callLogProjection = {
            "_id",
            "number",
            "date",
            "duration",
            "type",
            "name",
            "numbertype",
            "numberlabel"
    };

    /**
     * The aggregate column name below is built from this value when the class initialises.
     * Reassigning it later leaves the array unchanged.
     */
    public static String callsCountAlias = "calls_count";

    /**
     * Same as callLogProjection, plus an aggregate count(_id) column. That count comes back under
     * the callsCountAlias name.
     */
    public static final String[] callLogCountProjection = {
            "_id",
            "number",
            "date",
            "duration",
            "type",
            "name",
            "numbertype",
            "numberlabel",
            "count(_id)" + " as " + callsCountAlias
    };

    public static final String[] phoneProjection = {
            "_id",
            "display_name",
            "type",
            "label",
            "number"
    };

    /**
     * Matches phoneProjection except that the first column is "person" instead of "_id".
     */
    public static final String[] legacyPhoneProjection = {
            "person",
            "display_name",
            "type",
            "label",
            "number"
    };

    public static final String[] dataProjection = {
            "contact_id",
            "_id",
            "data3",
            "display_name",
            "data1"
    };

    public static final String[] dataDetailProjection = {
            "_id",
            "display_name",
            "data1",
            "data2",
            "data3",
            "contact_id"
    };

    public static final String[] legacyPhonePersonProjection = {
            "_id",
            "display_name",
            "number",
            "type",
            "label",
            "person"
    };

    /**
     * Lists the same two columns as simpleProjection.
     */
    public static final String[] nameOnlyProjection = {
            "_id",
            "display_name"
    };

    public static final String[] simpleProjection = {
            "_id",
            "display_name"
    };



}
