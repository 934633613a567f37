/*
 * Declares getValue, through which an implementing type reports an int.
 */
package unnamed;

public interface Valued
{
    public int getValue();
}
