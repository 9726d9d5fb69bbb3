/*
 * A name-keyed collection that keeps a list and a map of the same elements in step. add replaces
 * any element with the same name in both, and remove takes it out of both. Iteration ignores
 * insertion order and returns the elements sorted by name, which gives signing a stable order.
 */
package com.privivio.commons.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
class SequenceSet<T extends NamedElement> implements Iterable<T>, Serializable {
	
	private List<T> elementArray;
	private Map<String, T> elementMap;
	
	SequenceSet() {
		this.elementArray = new ArrayList<T>();
		this.elementMap = new HashMap<String, T>();
	}
	
	SequenceSet(T... elements) {
		this();
		if (elements != null) {
			for (T element : elements) {
				add(element);
			}
		}
	}
	
	/**
	 * Copies both structures into an anonymous subclass whose add throws
	 * UnsupportedOperationException. The elements themselves are shared, not copied.
	 */
	public SequenceSet<T> toImmutableInstance() {
		SequenceSet<T> instance = new SequenceSet<T>() {
			
			@Override
			public T add(T element) {
				throw new UnsupportedOperationException();
			}
		};
		instance.elementArray = new ArrayList<T>(elementArray);
		instance.elementMap = new HashMap<String,T>(elementMap);
		return instance;
	}
	
	/**
	 * Returns the element it displaced, or null, and callers treat a non-null result as a
	 * duplicate. The new element always goes to the end of the list.
	 */
	public T add(T value) {
    	String key = value.getName();
    	T removed = elementMap.put(key, value);
    	if (removed != null) {
    		elementArray.remove(removed);
    	}
		elementArray.add(value);
		return removed;
	}
	
	public boolean isEmpty() {
		return elementMap.isEmpty();
	}
	
	public T get(String key) {
		return elementMap.get(key);
	}
	
	/**
	 * Builds a fresh sorted snapshot on each call, using case-sensitive String order. For example,
	 * keys b, a and c iterate as a, b, c.
	 */
	@Override
	public Iterator<T> iterator() {
		List<T> list = new ArrayList<T>();
		String[] keys = elementMap.keySet().toArray(new String[elementMap.size()]);
		Arrays.sort(keys);
		for (String key : keys) {
			list.add(elementMap.get(key));
		}
		return list.iterator();
	}
	
	public boolean contains(String key) {
		return elementMap.containsKey(key);
	}
	
	public void remove(String key) {
		T instance = elementMap.get(key);
		if (instance != null) {
			elementArray.remove(instance);
	    	elementMap.remove(key);
		}
	}
}
