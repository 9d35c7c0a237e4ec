/*
 * Pairs a label with a value and renders them as an XML option element. toString returns the
 * label.
 */
package unnamed;

/**
 * 选项信息类
 *
 */
public class SelectOption {
    private String label;
    private String value;

    public SelectOption(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String toOptionXml() {
        StringBuilder buf = new StringBuilder();
        buf.append("<option");
        // A null label leaves out the label attribute, so value "1" alone gives
        // <option><value>1</value></option>.
        if (getLabel() != null) {
            buf.append(" label=\"").append(XmlEscaper.escape(getLabel())).append("\"");
        }
        buf.append(">");
        // The label and the value go through XmlEscaper. For example, label "A" and value "1" give
        // <option label="A"><value>1</value></option>.
        buf.append("<value>").append(XmlEscaper.escape(getValue())).append("</value>");
        buf.append("</option>");
        return buf.toString();
    }

    @Override
    public String toString() {
        // Returns the label itself, so a null label makes toString return null.
        return getLabel();
    }
}
