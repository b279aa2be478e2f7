package zalnovio.utils;

import java.util.Vector;

public final class StringSplitter {

    // Splits str at each occurrence of token; the scan resumes one character past each match.
    public static Vector split (String str, String token) {
        Vector result = new Vector();
        int offset;
        
        // The loop stops at the string's end, so a trailing token adds no empty last piece, and an
        // empty str gives an empty Vector.
        for (int start = 0; start < str.length (); start = offset + 1) {
            offset = str.indexOf (token, start);
        
            if (offset == -1) {
                offset = str.length ();
            }
            result.addElement(str.substring(start, offset));
        }
    
        return result;
    }
    
}
