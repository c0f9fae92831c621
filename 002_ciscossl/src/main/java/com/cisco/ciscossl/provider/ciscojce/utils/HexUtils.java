/*
 * Turns a char into two display characters for a lookup chart. Control characters 0x00–0x1F and
 * 0x7F get a two-character code split across the two methods, printable ASCII shows as itself, and
 * anything else shows as a dot. Callers combine both results per character: 0x0A gives 'N' then
 * 'L', 'A' gives ' ' then 'A', and 0xFF gives ' ' then '.'.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

public class HexUtils
{
    /** 
     * Return the first character of the control code for c in the Ascii2Char() lookup chart.
     * @param c
     * @return
     */
    public static char getAscii2CharCodeChar1(char c)
    {
        // Only control characters map to a letter or symbol here. Every other value, printable or
        // not, falls to the default space, so printable characters get a blank first column.
        switch (c)
        {
        case 0x00:
            c = '0';
            break;
        // Values sharing a first character differ in the second method, e.g. 0x01 gives 'S','H'
        // and 0x02 gives 'S','T'.
        case 0x01:
        case 0x02:
            c = 'S';
            break;
        case 0x03:
        case 0x04:
        case 0x05:
            c = 'E';
            break;
        case 0x06:
            c = 'A';
            break;
        case 0x07:
        case 0x08:
            c = 'B';
            break;
        case 0x09: 
            c = 'T';
            break;
        case 0x0A:
            c = 'N';    
            break;
        case 0x0B:
            c = 'V';
            break;
        case 0x0C:
            c = 'F';
            break;
        case 0x0D:
            c = 'C';
            break;
        case 0x0E:
        case 0x0F:
            c = 'S';
            break;
        // 0x10 through 0x14 all begin with 'D'; the second method supplies 'L', '1', '2', '3' and
        // '4' respectively.
        case 0x10:
        case 0x11:
        case 0x12:
        case 0x13:
        case 0x14:
            c = 'D';
            break;
        case 0x15:
            c = '-';
            break;
        case 0x16:
            c = 'S';
            break;
        case 0x17:
            c = 'E';
            break;
        case 0x18:
            c = '^';
            break;
        case 0x19:
            c = 'E';
            break;
        case 0x1A: 
            c = 'S';
            break;
        case 0x1B:
            c = 'E';
            break;
        case 0x1C:
            c = 'F';
            break;
        case 0x1D:
            c = 'G';
            break;
        case 0x1E: 
            c = 'R';
            break;
        case 0x1F:
            c = 'U';
            break;
        case 0x7F:
            c = 'D';
            break;
        default:
            c = ' ';
        } // switch

        return c;
    } // getAscii2CharCodeChar1()

    /** 
     * Return the second character of the control code for c in the Ascii2Char() lookup chart,
     * or c itself if it is printable.
     * @param c
     * @return
     */
    public static char getAscii2CharCodeChar2(char c)
    {
        // Printable ASCII, space through tilde, returns unchanged before the switch, so the switch
        // sees only control characters and values outside that range.
        if (c >= 0x20 && c <= 0x7e) return c; 
        
        switch (c)
        {
        case 0x00:
            c = '0';
            break;
        case 0x01:
            c = 'H';
            break;
        case 0x02:
        case 0x03:
            c = 'T';
            break;
        case 0x04:
            c = 'R';
            break;
        case 0x05:
            c = 'Q';
            break;
        case 0x06:
            c = 'K';
            break;
        case 0x07:
            c = 'L';
            break;
        case 0x08:
            c = 'S';
            break;
        case 0x09:
            c = 'B';
            break;
        case 0x0A:
            c = 'L';
            break;
        case 0x0B:
            c = 'T';
            break;
        case 0x0C:
            c = 'F';
            break;
        case 0x0D:
            c = 'R';
            break;
        case 0x0E: 
            c = 'O';
            break;
        case 0x0F:
            c = 'I';
            break;
        case 0x10:
            c = 'L';
            break;
        case 0x11:
            c = '1';
            break;
        case 0x12:
            c = '2';
            break;
        case 0x13:
            c = '3';
            break;
        case 0x14:
            c = '4';
            break;
        case 0x15:
            c = 'A';
            break;
        case 0x16:
            c = 'I';
            break;
        case 0x17:
            c = 'B';
            break;
        case 0x18:
            c = 'C';
            break;
        case 0x19:
            c = 'M';
            break;
        case 0x1A: 
            c = 'B';
            break;
        // 0x1B to 0x1F share 'S' here; the first method tells them apart, e.g. 0x1C gives 'F','S'
        // and 0x1D gives 'G','S'.
        case 0x1B:
        case 0x1C:
        case 0x1D:
        case 0x1E:
        case 0x1F: 
            c = 'S';
            break;
        case 0x7F:
            c = 'L';
            break;
        // Values above 0x7F fall here and show as a dot, beside the space that the first method
        // returns for them.
        default:
            c = '.';
        } // switch
                
        return c;
    } // getAscii2CharCodeChar2()
} // class HexUtils
