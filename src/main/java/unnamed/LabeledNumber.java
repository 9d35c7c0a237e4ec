/*
 * Immutable pair of a phone number and its type label, plus an id that no getter exposes.
 */
package unnamed;

class LabeledNumber
{
	private String number;

	private String type;
	
	private int id;

	LabeledNumber(String type, String number, int id)
	{
		this.type = type;
		this.number = number;
		this.id = id;
	}


	String getNumber()
	{
		return number;
	}

	String getType()
	{
		return this.type;
	}
}
