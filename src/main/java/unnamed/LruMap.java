package unnamed;

import java.io.Serializable;

public class LruMap extends BaseLruMap implements Serializable {

	/**
	 * Builds a map with default values.
	 */
	public LruMap() {
		// Defaults are 16 initial buckets, a load factor of 0.75 and orderByAccess false. Capacity
		// 0 and maxEntry 1 are passed to BaseLruMap.
		this(0,1,16,(float) 0.75f,false);
	}
	
	/**
	 * Builds a map with the given values and defaults for the rest.
	 */
	public LruMap(int capacity, int maxEntry){
		this(capacity,maxEntry,16,(float) 0.75f,false);
	}
	
	public LruMap(int capacity, int maxEntry, int initialCapacity, float loadFactor, boolean orderByAccess){
		super(capacity,maxEntry,initialCapacity,loadFactor,orderByAccess);
	}
}
