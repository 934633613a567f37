/*
 * Holds a text, a byte payload read line by line, and a list of option strings read through a
 * cursor. nextLine splits the payload on newline bytes, and the as methods decode each line.
 * toString joins the text, option count, options, payload length and payload with newlines, then
 * escapes newlines and spaces. The static join, escape and replaceAll helpers do the byte and
 * string work.
 */
package unnamed;

public final class TextRecord
{
    public final String text;

    private final byte[] data;
    private final String[] optionalData;

    private static char separator = '\n';

    private static String
        NEWLINE_ESCAPE = "%a",
        SPACE = " ",
        SPACE_ESCAPE = "%20";

    private int readPos = 0;
    private int index = 0;

    public static final TextRecord of(String text)
    {
        return new TextRecord(2, text, null, null);
    }

    /**
     * Null text and data become empty. Null options become a single empty option, and null entries
     * in a given list become empty strings.
     */
    public TextRecord(int type, String text, byte[] data, String[] optionalData)
    {
        this.text = text == null? "" : text;
        this.data = data == null? new byte[0] : data;

        if (optionalData == null)
        {
            this.optionalData = new String[]{ "" };
            return;
        }

        this.optionalData = new String[optionalData.length];

        for (int i = 0; i < this.optionalData.length; i++)
        {
            if (optionalData[i] != null)
            {
                this.optionalData[i] = optionalData[i];
            }

            else this.optionalData[i] = "";
        }
    }

    public final String current()
    {
        return get(index);
    }

    /**
     * Any index outside the list, negative or past the end, returns the last option, so current
     * keeps returning it once advance has passed the end.
     */
    public final String get(int i)
    {
        try
        {
            return optionalData[i];
        }

        catch (Exception ex)
        {
            return optionalData[optionalData.length - 1];
        }
    }

    public final void advance()
    {
        index++;
    }

    public final int size()
    {
        return optionalData.length;
    }

    public final byte[] nextLine()
    {
        // Returns null once every byte has been read, so a trailing newline yields no empty last
        // line. For example, a followed by a newline gives a and then null, while empty data gives
        // null at once.
        if (readPos == data.length)
        {
            return null;
        }

        for (int i = readPos; i < data.length; i++)
        {
            if (data[i] == separator)
            {
                byte[] buffer = new byte[i - readPos];
                System.arraycopy(data, readPos, buffer, 0, i - readPos);

                readPos = i + 1;
                return buffer;
            }
        }

        byte[] buffer = new byte[data.length - readPos];
        System.arraycopy(data, readPos, buffer, 0, data.length - readPos);

        readPos = data.length;
        return buffer;
    }

    public final void rewind()
    {
        readPos = 0;
    }

    /**
     * Needs at least one array. The result is the summed lengths plus one separator between each
     * pair, so {ab, c} gives four bytes: a, b, newline, c.
     */
    public static final byte[] join(byte[][] data)
    {
        int size = 0;
        int index = 0;

        for (int i = 0; i < data.length - 1; i++)
        {
            size += data[i].length + 1;
        }

        byte[] result = new byte[size + data[data.length - 1].length];

        for (int i = 0; i < data.length - 1; i++)
        {
            System.arraycopy(data[i], 0, result, index, data[i].length);
            index += data[i].length;

            result[index] = (byte)separator;
            index++;
        }

        System.arraycopy(data[data.length - 1], 0, result, index, data[data.length - 1].length);
        return result;
    }

    public final String asString()
    {
        try
        {
            return new String(nextLine(), "UTF-8");
        }

        catch (Exception ex)
        {
            try
            {
                return new String(nextLine(), "UTF8");
            }

            catch (Exception ignored)
            {
                return new String(nextLine());
            }
        }
    }

    public final int asInt()
    {
        return Integer.parseInt(new String(nextLine()));
    }

    public final boolean asBoolean()
    {
        // Only a line reading 1 is true; toBytes writes 1 or 0 to match.
        return asInt() == 1? true : false;
    }

    public static final byte[] toBytes(boolean value)
    {
        return value? Integer.toString(1).getBytes() : Integer.toString(0).getBytes();
    }

    public final String toString()
    {
        byte[][] segments = null;

        try
        {
            // Two leading slots hold the text and count, one slot holds each option, and two
            // trailing slots hold the payload length and payload. The payload passes through a
            // String, so its length counts the re-encoded bytes.
            segments = new byte[2 + size() + 2][0];
            segments[0] = text.getBytes();

            segments[1] = String.valueOf(size()).getBytes();

            for (int i = 0; i < size(); i++)
            {
                segments[i + 2] = get(i).getBytes();
            }

            segments[segments.length - 1] = new String(data).getBytes();
            segments[segments.length - 2] = String.valueOf(segments[segments.length - 1].length).getBytes();

            byte[] combined = join(segments);
            return escape(new String(combined));
        }

        catch (Exception ex)
        { }

        return null;
    }

    public static final String escape(String data)
    {
        return replaceAll(
            replaceAll(data, String.valueOf(separator), NEWLINE_ESCAPE),
            SPACE, SPACE_ESCAPE
        );
    }

    public static final String replaceAll(String string, String searchfor, String replacement)
    {
        StringBuffer buffer = new StringBuffer();

        // An empty search string is found at i on every pass without moving i, so only the count
        // bound stops the loop, after one replacement per character.
        int i = 0,
            j = 0,
            count = 0;

        // the replacement count is bounded by the string length
        while (count < string.length() && (j = string.indexOf(searchfor, i)) != -1)
        {
            buffer.append(string.substring(i, j));
            buffer.append(replacement);

            i = j + searchfor.length();
            count++;
        }

        // Appends the text after the last match, or the whole string if there was no match.
        buffer.append(string.substring(i, string.length()));
        
        String result = buffer.toString();
        buffer.setLength(0);

        return result;
    }
}
