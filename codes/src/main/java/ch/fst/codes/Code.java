package ch.fst.codes;

/**
 * Base class for codes. Define <code>code</code> and <code>text</code> attributes and comparison
 * attributes.
 */
public class Code implements Comparable<Code> {

  /**
   * Static, so one setting orders every Code list. Left false, both flags sort descending by text.
   */
  public static boolean COMPARE_ASC;

  public static boolean COMPARE_CODE;

  /**
   * Code with textual representation
   */
  private String code, text;

  /**
   * Constructor. Creates a new code with specified representation and text.
   * 
   * @param code
   *          Code
   * @param text
   *          Text in human language for code
   */
  public Code(String code, String text) {
    setCode(code);
    setText(text);
  }

  /**
   * Compare to another code according to specified comparison attributes, see:
   * {@link #COMPARE_ASC} and {@link #COMPARE_CODE}.
   */
  public int compareTo(Code other) {
    // Flips the sign for descending order. With ascending off, texts "a" and "b" compare as
    // positive, so "b" comes first.
    int prec = (COMPARE_ASC ? 1 : -1);

    // Codes are compared case-sensitively and texts ignoring case. A null code or text throws
    // NullPointerException.
    if (COMPARE_CODE)
      return prec * getCode().compareTo(other.getCode());
    else
      return prec * getText().compareToIgnoreCase(other.getText());
  }

  @Override
  public String toString() {
    return getCode() + ": <" + getText() + ">";
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
