package org.jdom;

import java.io.Serializable;

/**
 * An XML CDATA section.
 *
 * <p>
 * CDATA sections easily store markup and pre-formatted text.
 * This class represents the content of one of these sections.
 */
public class CDATA implements Serializable, Cloneable {

    /** The text content of the CDATA section */
    protected String value;

    /** This CDATA section's parent Element, or null
        if it currently has none */
    protected Element parent;

    /**
     * This will create a new <code>CDATA</code> with no
     * content.
     *
     */
    protected CDATA() { }

    /**
     * This will create a new <code>CDATA</code> with the supplied
     * content.
     *
     * @param string <code>String</code> content for CDATA.
     * @throws IllegalDataException if the given text string contains
     *         a character data section delimiter, <code>&lt;![CDATA[</code> or
     *         <code>]]></code>, or a String not legal as CDATA section content.
     */
    public CDATA(String string) {
        setText(string);
    }


    /**
     * This will return the text of the <code>CDATA</code> section.
     *
     * @return <code>String</code> text of <code>CDATA</code> section.
     */
    public String getText() {
        return value;
    }

    /**
     * This will normalize the text of the <code>CDATA</code> section.
     * Normalization means trimming the whitespace from the ends of
     * the <code>String</code> and changing each string of contiguous
     * whitespace characters which appears
     * within the text to a single space (0x20).<br>
     * Only the four XML whitespace characters (0x20, 0x9, 0xA, 0xD)
     * are considered here.
     *
     * @return <code>String</code> text of <code>CDATA</code> section.
     */
    public String getTextNormalize() {
        return Text.normalizeString(getText());
    }


    /**
     * This will set the text of the <code>CDATA</code> section.
     *
     * @param string <code>String</code> content for CDATA.
     * @return the current CDATA section
     * @throws IllegalDataException if the given text string
     *         contains a character data section delimiter,
     *         <code>&lt;![CDATA[</code> or <code>]]></code>, or a String
     *         not legal as CDATA section content.
     */
    public CDATA setText(String string) {
        String reason;
        if (string == null) {
            this.value = "";
        } else if ((reason = Verifier.checkCDATASection(string)) == null) {
            this.value = string;
        } else {
            throw new IllegalDataException(string, "CDATA section", reason);
        }
        return this;
    }


    /**
     * Returns the parent element, or null if this CDATA section
     * is currently not attached to an Element.
     *
     * @return parent element, or null.
     */
    public Element getParent() {
        return parent;
    }

    /**
     * <p>
     * This returns a <code>String</code> representation of the
     * <code>CDATA</code> section, suitable for debugging.
     * </p>
     *
     * @return <code>String</code> - the CDATA as a <code>String</code>.
     */
    public String toString() {
        return new StringBuffer(64)
                .append("[CDATA: ")
                .append(getText())
                .append("]")
                .toString();
    }

    /**
     * Usage is discouraged.
     *
     * <p>
     * The hash code is the identity hash code, so it does not change
     * when the content of the CDATA section is modified.
     * </p>
     */
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * This returns a clone of this <code>CDATA</code> instance.
     *
     * @return <code>Object</code> clone of this <code>CDATA</code> instance.
     */
    public Object clone() {
        // We must do shallow cloning this first. The results fields
        // that need to be modified will be by the end of this method.
        CDATA cdata = null;
        try {
            cdata = (CDATA)super.clone();
        }
        catch (CloneNotSupportedException e) { } // can not happen

        // The clone has no parent.
        cdata.parent = null;

        // Shallow cloning of a String is OK.
        cdata.value = value;

        // That's it.
        return cdata;
    }

    /**
     * Usage is discouraged.
     *
     * A CDATA object will only equal itself.
     */
    public final boolean equals(Object ob) {
        return this == ob;
    }
}
