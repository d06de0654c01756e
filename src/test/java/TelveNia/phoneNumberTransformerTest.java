/*
 * Checks the three conversions of phoneNumberTransformer for the numbering plan +49 (89) 7220 used
 * in the test data.
 */
package TelveNia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The numbering plan of the stand-in data: +49 (89) 7220-xxx, dialled with 0 for an outside line.
 */
public class phoneNumberTransformerTest {

    private final phoneNumberTransformer PNT = new phoneNumberTransformer("49", "89", "7220", "0", "0", "00");

    @Test
    public void transformMakesCanonicalNumbers() {
        // "101" gains country, city and prefix; "000 4930 123456" and "0030 123456" reach the same
        // number; "01234567" is a number in city 89; "00" alone gives ""; text without digits
        // stays unchanged.
        assertEquals("49897220101", PNT.transform("101"));
        assertEquals("49897220101", PNT.transform("+49 (89) 7220-101"));
        assertEquals("4912", PNT.transform("+4912"));
        assertEquals("4930123456", PNT.transform("000 4930 123456"));
        assertEquals("4930123456", PNT.transform("0030 123456"));
        assertEquals("49891234567", PNT.transform("01234567"));
        assertEquals("", PNT.transform("00"));
        assertEquals("unknown", PNT.transform("unknown"));
    }

    @Test
    public void transformToDialableUndoesTransform() {
        // The own prefix gives back the extension, the same city "0" plus the local number,
        // another German city "00" plus the city, another country "000" plus the country code, and
        // a short number stays as it is.
        assertEquals("101", PNT.transformToDialable("49897220101"));
        assertEquals("01234567", PNT.transformToDialable("49891234567"));
        assertEquals("0030123456", PNT.transformToDialable("4930123456"));
        assertEquals("000331234567", PNT.transformToDialable("331234567"));
        assertEquals("12345", PNT.transformToDialable("12345"));
    }

    @Test
    public void transformToDisplayDropsTheCountryCode() {
        // A domestic number is shown with a leading 0 and spaces; "+4989", too short to split,
        // stays unchanged.
        assertEquals("089 7220 101", PNT.transformToDisplay("+49 (89) 7220-101"));
        assertEquals("+4989", PNT.transformToDisplay("+4989"));
    }
}
