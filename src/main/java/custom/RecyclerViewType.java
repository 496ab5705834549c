/*
 * Integer codes tagging list rows as header, normal or footer items.
 */
package custom;

public class RecyclerViewType {
    public static final int Header = 1;
    public static final int Normal = 2;
    public static final int Footer = 3;
}
