/*
 * Splits a phone string into country code, city code and city prefix, and each getter returns the
 * parsed part or, if it was not found, the matching value from the context.
 */
package TelveNia;

public class ccsAreaCityMainCode {

        String PhoneCountryCode=null;
	String PhoneCityCode=null;
	String PhoneCityPrefix=null;

	CcsContextContainer context;

	public String getPhoneCountryCode()
	{
		String value;
		if (PhoneCountryCode==null)
	 		value=context.getPhoneCountryCode();
		else
			value=PhoneCountryCode;
		return value;
	}

	public String getPhoneCityCode()
	{
		String value;
		if (PhoneCityCode==null)
	 		value=context.getPhoneCityCode();
		else
			value=PhoneCityCode;
		return value;
	}

	public String getPhoneCityPrefix()
	{
		String value;
		if (PhoneCityPrefix==null)
	 		value=context.getPhoneCityPrefix();
		else
			value=PhoneCityPrefix;
		return value;
	}

	public ccsAreaCityMainCode(String phone,CcsContextContainer c)
	{
	        context=c;

		// A URL-encoded plus "%2B" is turned back into "+" first, so the '+' check below can
		// match.
		phone=phone.replaceFirst("\\%2B","+");

		if (phone.indexOf('+')>=0 && phone.indexOf('(')>0)
		{
			PhoneCountryCode=phone.substring(phone.indexOf('+')+1,phone.indexOf('('));
			if (phone.indexOf(')')>0 && phone.indexOf(')')>phone.indexOf('('))
			{
				PhoneCityCode=phone.substring(phone.indexOf('(')+1,phone.indexOf(')'));
				// The prefix is the text between ')' and the first '-' after it; for
				// "+49(30)123-4567" this gives country "49", city "30" and prefix "123".
				if (phone.indexOf('-',phone.indexOf(')'))>0)
					PhoneCityPrefix=phone.substring(phone.indexOf(')')+1,phone.indexOf('-',phone.indexOf(')')));
			}
		}
	}
}
