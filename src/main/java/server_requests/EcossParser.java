/*
 * Static helpers that turn server text fields into values. A null or the literal text "null"
 * becomes an empty string, 0 or 0.0.
 */
package server_requests;

public class EcossParser
{

    private static String getStringforString(String itemdata)
    {
        if(itemdata==null||itemdata.equals("null"))
        {
            return "";
        }
        else
        {
            return itemdata;
        }
    }

    private static int getIntForString(String itemdata)
    {
        if(itemdata==null||itemdata.equals("null"))
        {
            return 0;
        }
        else
        {
            // Any text that is not a valid int, such as "1.5", makes Integer.parseInt throw
            // NumberFormatException.
            return Integer.parseInt(itemdata);
        }
    }

    private static Double getDoubleforString(String itemdata)
    {
        if(itemdata==null||itemdata.equals("null"))
        {
            return 0.0;
        }
        else
        {
            // Non-numeric text makes Double.parseDouble throw NumberFormatException.
            return Double.parseDouble(itemdata);
        }
    }
}
