/*
 * Rewrites a string one character at a time through a 256-entry lookup table, so Latin-1 letters
 * and symbols become plain names or ASCII spellings and other characters are copied unchanged.
 */
package TelveNia;

public class ccsConvertUmlauts
{
    // Return the string with umlauts and special characters replaced by plain names
   
  
   public String convert (String s)
   {
      StringBuffer sb;
      String elem;
      char c;
      int i ;
      int len;

      // A null input is returned as null; characters at or above 256, and those whose table entry
      // is null, are appended as they are.
      if (s != null)
      {
        len   = s.length();
        sb = new StringBuffer( len*5/4 ); // Base length on input to minimize realloc.
        for( i=0; i<len; i++ )
        {
          c = s.charAt( i );
          elem = c < 256 ? xmlchars[c] : null;
          if ( elem!=null )
          {
            sb.append( elem );
          } else {
            sb.append( ""+c );
          }
        }
        s = sb.toString();
      }
      return s;
   }

  /**
   * Filled once by the static block below and indexed by character code.
   */
  private static String[] xmlchars = new String[256];

  // Now add the real entries.
  static
  {
  
    final String[] entry = {
      " ","iexcl","cent","pound","curren","yen","brvbar","sect","uml","copy", // 160..169
      "ordf","laquo","not","shy","reg","macr","deg","plusmn","sup2","sup3",   // 170..179
      "acute","micro","para","middot","cedil","sup1","ordm","raquo","frac14","frac12", // 180..189
      "frac34","iquest","A","A","A","A","AE","Aring","AElig","CCedil", // 190..199
      "E","E","E","Euml","I","I","I","Iuml","ETH","N", // 200..209
      "O","O","O","O","Oe","times","Oslash","U","U","U", // 210..219
      "Ue","Yacute","THORN","sz","a","a","a","a","ae","aring", // 220..229
      "aelig","ccedil","e","e","e","euml","i","i","i","iuml", // 230..239
      "eth","n","o","o","o","o","oe","divid","oslash","u", // 240..249
      "u","u","ue","yacute","thorn","yuml" // 250..255
    };
   
   
   
    // An ampersand becomes the word " and " with spaces around it, while '<' and '>' map to
    // themselves.
    xmlchars['&'] = " and ";
    xmlchars['<'] = "<";
    xmlchars['>'] = ">";
    
   
      // entry[0] belongs to code 160, so code iC uses entry[iC-160]; for example 228 ('ä') becomes
      // "ae" and 223 ('ß') becomes "sz".
      for (int iC = 160, i = 0; iC <= 255; iC++, i++ )
      {
        xmlchars[iC] = entry[i];
      }
      // Codes 131 to 159 stay null, so convert copies them unchanged.
      for (int iC = 131; iC <= 159; iC++ )
      {
        xmlchars[iC] = null;   // Undefined chars.
      }
      // Special overrides for 131..159
      xmlchars[142] = null;
      xmlchars[141] = null;
      xmlchars[136] = null;
      xmlchars[152] = null;
      xmlchars[144] = null;
      xmlchars[143] = null;
      xmlchars[157] = null;
  }
}
