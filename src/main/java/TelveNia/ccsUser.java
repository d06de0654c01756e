/*
 * Holds one directory user's contact attributes as independent getter/setter pairs, with four
 * phone numbers kept in one array addressed by the slot index fields. The "Unformated" getters and
 * getScdid derive digit-only forms through clearNumber, and hasPhoneNumber matches a digit-only
 * number against all four slots. getName prefers "Surname givenName" and otherwise falls back to
 * the common name.
 */
package TelveNia;

/********************************************************************************
 *	Functionality:
 *		A class which describes a user with his contact data and phone numbers.
 *		It can be represented as a String containing the relevant info.
 ********************************************************************************/

public class ccsUser
{	
	private String Country;
	private String Location;
	private String Name = null;
	private String Email = null;
	private String Company = null;
	private String Department = null;
	private String Room = null;
	private String Building = null;
	private String givenName = null;
	private String Surname = null;
	private String displayName = null;
	private String Fax = null;
	private String POBox = null;
	private String Description = null;
	/**
	 * The array always has four slots; setPhoneArray writes them by raw index, so an index outside
	 * 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	private String[] PhoneNumbers	= {null , null , null , null};		// 0 stands for phone, 1 for mobile, 2 and 3 for the alternate numbers
	/**
	 * Slot indexes into PhoneNumbers; the named phone accessors read and write through these, so
	 * they must stay within 0..3.
	 */
	private int phoneNumber = 0;
	private int mobileNumber = 1;
	private int alternateNumber1 = 2;
	private int alternateNumber2 = 3;
	
	private String scdid;
	
	
	/**
	 * Gets the SCDID, falling back to the phone number without its non-digit characters.
	 */
	public String getScdid( )
	{
		// With no SCDID set, the main phone slot must be non-null, since clearNumber calls
		// replaceAll on its argument; e.g. "+43 5572-123" yields "435572123".
		if( scdid != null )
			return scdid;
		else
			return clearNumber( PhoneNumbers[ phoneNumber ] );
	}
	
	public void setScdid( String scdid )
	{	this.scdid = scdid; }
	
	
	
	public String getCountry( )
	{	return Country; }
	
	public void setCountry( String country )
	{	Country = country; }
	
	
	public String getLocation( )
	{	return Location; }
	
	public void setLocation( String location )
	{	Location = location; }
	
	
	public String getName( )
	{	
		// Both parts are needed; with only one set, the common name is returned instead, e.g.
		// Surname "Doe" and givenName "Jane" give "Doe Jane".
		if( givenName != null && Surname != null )
			return Surname + " " + givenName;
		else
			return Name;
	}

	public String getCommonName( )
	{	return Name; }

	public void setName( String name )
	{	Name = name; }
	
	public String getPhone()
	{	return PhoneNumbers[ phoneNumber ]; }
	
	public String getPhoneUnformated()
	{	
		// Slot 0 is the slot phoneNumber points to, so a null main phone yields null before
		// clearNumber is reached.
		if (PhoneNumbers[ 0 ]!= null)
			return clearNumber( PhoneNumbers[ phoneNumber ] );
		else
			return null;
	}
	
	public void setPhone(String phone)
	{	PhoneNumbers[ phoneNumber ] = phone; }
		
	public String getMobile()
	{	return PhoneNumbers[ mobileNumber ]; }

	public String getMobileUnformated()
	{	
		if (PhoneNumbers[ mobileNumber ]!= null)
			return clearNumber( PhoneNumbers[ mobileNumber ] );
		else
			return null;
	}
	
	public void setMobile( String mobile )
	{	PhoneNumbers[ mobileNumber ] = mobile; }
		
		
	public String getEmail()
	{	return Email; }
		
	public void setEmail(String email)
	{	Email =	email; }
		
		
	public String getCompany()
	{	return Company; }

	public void setCompany(String company)
	{	Company = company; }
		
		
	public String getDepartment()
	{	return Department; }
		
	public void setDepartment(String department)
	{	Department = department; }
		

	public String getRoom()
	{	return Room; }
		
	public void setRoom(String room)
	{	Room = room; }
		

	public String getBuilding()
	{	return Building; }
		
	public void setBuilding(String building)
	{	Building = building; }
		
	public String getGivenName()
	{	return givenName; }
		
	public void setGivenName(String Name)
	{	givenName =	Name; }


	public String getSurname()
	{	return Surname; }
		
	public void setSurname(String Name)
	{	Surname =	Name; }
		
	public String getDisplayName()
	{	return displayName; }
		
	public void setDisplayName(String Name)
	{	displayName =	Name; }
	
	
	public String getFax()
	{	return Fax; }
		
	public void setFax(String fax)
	{	Fax = fax; }
		
	public String getPOBox()
	{	return POBox; }
		
	public void setPOBox(String box)
	{	POBox = box; }

	public String getDescription( )
	{	return Description; }

	public void setDescription( String descr )
	{	Description = descr; }


	public static String clearNumber(String number)
	{
		// \D matches every non-digit, spaces included, so "(0)5572-12 34" becomes "055721234"; a
		// null argument throws NullPointerException.
		return number.replaceAll("\\D", "" );
	}
	
	/**
	 * Null fields are concatenated as the text "null", e.g. a user with only a name prints "Jane
	 * null null".
	 */
	public String toString( )
	{	return 	Name + " " + PhoneNumbers[ phoneNumber ] + " " + Email; }
	
	/**
	 * Bypasses the named setters; index 1 is the same slot that setMobile writes.
	 */
	public void setPhoneArray(String string, int index)
	{	PhoneNumbers[ index ] = string;
	}
	
	public String getAlternateNumber1()
	{
		return PhoneNumbers[ alternateNumber1 ];
	}	

	public String getAlternateNumber2()
	{
		return PhoneNumbers[ alternateNumber2 ];
	}
	
	public String getAlternateNumber1Unformated()
	{	
		if (PhoneNumbers[ alternateNumber1 ]!= null)
			return clearNumber( PhoneNumbers[ alternateNumber1 ] );
		else
			return null;
	}
	
	public String getAlternateNumber2Unformated()
	{	
		if (PhoneNumbers[ alternateNumber2 ]!= null)
			return clearNumber( PhoneNumbers[ alternateNumber2 ] );
		else
			return null;
	}
	
	public boolean hasPhoneNumber(String pphone)
	{	
		// Each slot is reduced to digits or null, so how a number was stored does not affect the
		// match.
		String PhoneUnform = getPhoneUnformated();
		String MobileUnform = getMobileUnformated();
		String Alternate1Unform = getAlternateNumber1Unformated();
		String Alternate2Unform = getAlternateNumber2Unformated();

		// Matching is exact string equality, so pphone must already be digits only: stored "+43
		// 5572 123" matches "435572123" but not "+435572123". pphone must be non-null once any
		// slot is set.
		if ((PhoneUnform != null)&&(pphone.equals(PhoneUnform)))
		{
			return true;
		}
		if ((MobileUnform != null)&&(pphone.equals(MobileUnform)))
		{
			return true;
		}
		if ((Alternate1Unform != null)&&(pphone.equals(Alternate1Unform)))
		{
			return true;
		}
		if ((Alternate2Unform != null)&&(pphone.equals(Alternate2Unform)))
		{
			return true;
		}

		// Also the result when all four slots are empty.
		return false;
	}
}
