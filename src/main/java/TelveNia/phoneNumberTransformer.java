package TelveNia;

public class phoneNumberTransformer
{
	private String PHONE_COUNTRY_CODE;
	private String PHONE_CITY_CODE;
	private String PHONE_CITY_PREFIX;
	
	/**
	 * These defaults apply when the three-argument constructor is used.
	 */
	private String DIAL_OUTSIDE_LINE_ACCESS = "0";
	private String DIAL_NATIONAL_PREFIX ="0";
	private String DIAL_INTERNATIONAL_PREFIX  = "00";
	

	public phoneNumberTransformer( String PHONE_COUNTRY_CODE, String PHONE_CITY_CODE, String PHONE_CITY_PREFIX )
	{
		this.PHONE_COUNTRY_CODE = PHONE_COUNTRY_CODE;
		this.PHONE_CITY_CODE = PHONE_CITY_CODE;
		this.PHONE_CITY_PREFIX = PHONE_CITY_PREFIX;
	}
	
	public phoneNumberTransformer( String PHONE_COUNTRY_CODE, String PHONE_CITY_CODE, String PHONE_CITY_PREFIX,
		String DIAL_OUTSIDE_LINE_ACCESS, String DIAL_NATIONAL_PREFIX, String DIAL_INTERNATIONAL_PREFIX )
	{
		this.PHONE_COUNTRY_CODE = PHONE_COUNTRY_CODE;
		this.PHONE_CITY_CODE = PHONE_CITY_CODE;
		this.PHONE_CITY_PREFIX = PHONE_CITY_PREFIX;
		this.DIAL_OUTSIDE_LINE_ACCESS = DIAL_OUTSIDE_LINE_ACCESS;
		this.DIAL_INTERNATIONAL_PREFIX = DIAL_INTERNATIONAL_PREFIX;
		this.DIAL_NATIONAL_PREFIX = DIAL_NATIONAL_PREFIX;
	}
	
	
	/**
	  * Returns an internal phone number (COUNTRY/CITY/....) 
	  * based on a given external one (0043xx or xxx)
	  * (solely used for searching and LDAPConnections).
	  *
	  * !If this function is modified please also look at the function
	  * transformToDialable according to that.
	  *
	  * Operator access: DIAL_OUTSIDE_LINE_ACCESS
	  * NationalPrefix: DIAL_NATIONAL_PREFIX
	  * InternationalPrefix: DIAL_INTERNATIONAL_PREFIX
	  *
	  */
	public String transform( String PHONE_NUMBER )
	{
		// Special Case where Webview sends "unknown" as string (e.g. on a call)
		if( PHONE_NUMBER.compareTo("unknown") == 0)
		{ return PHONE_NUMBER; }
		
		// Handle entry prefixed with a '+'
		if(PHONE_NUMBER.startsWith("+"))
		{ return PHONE_NUMBER.replaceAll("\\D", ""); }
		
		// Strip all non-digit characters
		PHONE_NUMBER = PHONE_NUMBER.replaceAll(  "\\D", "" );
				
		// Prefixes are tested longest first. With the defaults, "000" is tested before "00" and
		// "00" before "0"; if the order changed, a shorter prefix would swallow the longer ones.
		if (PHONE_NUMBER != null)
		{
			//Phone Number begins with the international prefix plus outside line access 
			if( PHONE_NUMBER.startsWith( 
					( DIAL_OUTSIDE_LINE_ACCESS + DIAL_INTERNATIONAL_PREFIX ) ) )
			{
				//set start position (first character that is behind the internat. prefix)
				int length = DIAL_OUTSIDE_LINE_ACCESS.length() + DIAL_INTERNATIONAL_PREFIX.length();
				// With the defaults, "000435572123" drops "000" and gives "435572123".
				return PHONE_NUMBER.substring(length);
			}

			//Phone Number begins with the national prefix plus outside line access
			if( PHONE_NUMBER.startsWith( ( DIAL_OUTSIDE_LINE_ACCESS + DIAL_NATIONAL_PREFIX ) ) )
			{
				int length = DIAL_OUTSIDE_LINE_ACCESS.length() + DIAL_NATIONAL_PREFIX.length();
				
				// Only the prefixes were dialled, e.g. "00" with the defaults.
				if (PHONE_NUMBER.length() == length) //no numbers behind operator 
				{
					return ""; //return empty string;
				}
				else //start replacing from position length (nat. + out prefixes)
				{
					// With country code "43", "005572123" gives "435572123".
					return PHONE_COUNTRY_CODE + PHONE_NUMBER.substring(length);
				}
			}
			
			//Phone Number begins with the outside line access prefix
			if( PHONE_NUMBER.startsWith( DIAL_OUTSIDE_LINE_ACCESS ) )
			{
				int length = DIAL_OUTSIDE_LINE_ACCESS.length();

				if (PHONE_NUMBER.length() == length) //no numbers behind operator 
				{
					return ""; //return empty string;
				}

				// With country "43" and city "5572", "05572123" gives "435572123", while "0123456"
				// gives "435572123456".
				if (PHONE_NUMBER.startsWith( ( DIAL_OUTSIDE_LINE_ACCESS + PHONE_CITY_CODE ) ))
				{
					return PHONE_COUNTRY_CODE + PHONE_NUMBER.substring(length);
				}
				else
				{
					return PHONE_COUNTRY_CODE + PHONE_CITY_CODE +
							PHONE_NUMBER.substring(length);
				}
			}
			
			//Phone number begins with prefix for non local line access - only local line access is left
			if( PHONE_NUMBER.length() <= 6 ) //Phone Number is local line
			{
				// Six digits or fewer count as a local extension. With country "43", city "5572"
				// and city prefix "88", "123" gives "43557288123". Longer numbers are returned
				// unchanged.
				return PHONE_COUNTRY_CODE + PHONE_CITY_CODE + 
					PHONE_CITY_PREFIX + PHONE_NUMBER;
			}
			else //Phone Number is another country line
			{
				return PHONE_NUMBER;
			}
		}
		else
		{
			return PHONE_NUMBER;
		}

	}
	

	/**
	 * Returns a dialable phone number of a given internal one.
	 *
	 * It basically does the opposite of transform.
	 * (solely used for calls)
	 */
	public String transformToDialable( String PhoneNumber )
	{
		// Special Case the Number is already short, so its 
		// in any case local -> do not append anything
		if( PhoneNumber.length() <= 6 )
		{
			// Numbers of up to six characters come back unchanged. "unknown" has seven characters,
			// so it still reaches its own check below.
			return PhoneNumber;
		}

		// Special Case where Webview sends "unknown" as string (e.g. on a call)
		if( PhoneNumber.compareTo("unknown") == 0)
		{ return PhoneNumber; }

		// Only a country code at position 0 counts. With country "43", city "5572" and city prefix
		// "88": "43557288123" gives "123", "435572999" gives "0999", "431112222" gives
		// "001112222", and "49301234" gives "00049301234".
		int idx = PhoneNumber.indexOf( PHONE_COUNTRY_CODE );
		if( idx == 0 )
		{
			// The PhoneNumber starts with the country code
			PhoneNumber = PhoneNumber.replaceFirst( PHONE_COUNTRY_CODE, "" );
			idx = PhoneNumber.indexOf( PHONE_CITY_CODE );

			// The PhoneNumber starts with the city code
			if( idx == 0 )
			{
				PhoneNumber = PhoneNumber.replaceFirst( PHONE_CITY_CODE, "" );
				idx = PhoneNumber.indexOf( PHONE_CITY_PREFIX );
				
				// The PhoneNumber starts with the city prefix
				if( idx == 0)
				{
					PhoneNumber = PhoneNumber.replaceFirst( PHONE_CITY_PREFIX, "" );
					return PhoneNumber;
				}
				else
				{
					// PhoneNumber is simply a local Phonenumber
					return DIAL_OUTSIDE_LINE_ACCESS + PhoneNumber;
				}
			}
			else
			{
				return DIAL_OUTSIDE_LINE_ACCESS + DIAL_NATIONAL_PREFIX 
						+ PhoneNumber;
			}
		}
		else
		{
			return DIAL_OUTSIDE_LINE_ACCESS + DIAL_INTERNATIONAL_PREFIX 
					+ PhoneNumber;
		}
    }
	

	/**
	  * General returns a phone number in a displayable human readable form (no CC-prefix, ...)
	  * 
	  * Usually: +43 5572 XXX -> 05572 XXX
	  */
	public String transformToDisplay( String PhoneNumber )
	{
		// Brackets and hyphens become spaces first, so "+43 (5572) 123-4" turns into "+43  5572
		// 123 4" and then into "05572 123 4".
		PhoneNumber = PhoneNumber.replace( '(' , ' ' );
		PhoneNumber = PhoneNumber.replace( ')' , ' ' );
		PhoneNumber = PhoneNumber.replace( '-' , ' ' );

		// Matches only when at least one space follows the country code, so "+435572" is left
		// unchanged.
		PhoneNumber = PhoneNumber.replaceAll( "\\+" + PHONE_COUNTRY_CODE + " +" , DIAL_NATIONAL_PREFIX );
		PhoneNumber = PhoneNumber.replaceAll( "  ", " " );
		
		return PhoneNumber;
	}
}
