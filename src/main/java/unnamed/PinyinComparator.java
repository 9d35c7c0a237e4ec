package unnamed;

import java.util.Comparator;

/**
 * Sorts by phones[0], then by the name's first character, then by the remaining phones joined. An
 * empty name sorts before any non-empty one, and two empty names are equal.
 */
public final class PinyinComparator
		implements Comparator
{
	
	public int compareItems(ContactProfile x, ContactProfile y)
	{
		int d = 0;
		if ((x.name.length() > 0) && (y.name.length() > 0))
		{
			char a = x.name.charAt(0);
			char b = y.name.charAt(0);
			
			// When both names are non-empty, both phones arrays must hold at least one element.
			d = x.phones[0].compareTo(y.phones[0]);
			if (d == 0)
			{
				if (a != b)
				{
					d = a - b;
				}
				else
				{
					if ((x.phones.length == 1) || (y.phones.length == 1))
					{
						// If either side has only one element, the shorter array sorts first; for
						// example, lengths 1 and 3 give -2.
						d = x.phones.length - y.phones.length;
					}
					else
					{
						StringBuffer buffer1 = new StringBuffer();
						StringBuffer buffer2 = new StringBuffer();
						for (int i = 1; i < x.phones.length; i++)
						{
							buffer1.append(x.phones[i]);
						}
						for (int i = 1; i < y.phones.length; i++)
						{
							buffer2.append(y.phones[i]);
						}
						d = buffer1.toString().compareTo(buffer2.toString());
					}
				}
			}
		}
		else
		{
			d = x.name.length() - y.name.length();
		}
		return d;
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareItems((ContactProfile) o1, (ContactProfile) o2);
	}
}
