package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its eldest entry once it holds more than capacity entries; a capacity of 0
 * keeps them all.
 */
public class BaseLruMap extends LinkedHashMap {
	private final int capacity;

	public BaseLruMap(int capacity, int maxEntry, int initialCapacity, float loadFactor, boolean orderByAccess) {
		super(initialCapacity, loadFactor, orderByAccess);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		return capacity > 0 && size() > capacity;
	}
}
