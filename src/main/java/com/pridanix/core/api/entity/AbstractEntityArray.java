/*
 * A result buffer that doubles when full. After clear it still holds its old references, so only
 * items[0..count) are valid.
 */
package com.pridanix.core.api.entity;

/**
 * Growable buffer of entities, reused between queries: clear keeps the array.
 */
public abstract class AbstractEntityArray<T extends AbstractEntity>
{
	public T[] items;
	public int count;

	public AbstractEntityArray()
	{
		items = createArray(16);
	}

	public void add(T item)
	{
		if (count == items.length)
		{
			// For example, the 17th add grows the array from 16 to 32.
			T[] newItems = createArray(items.length * 2);
			System.arraycopy(items, 0, newItems, 0, count);
			items = newItems;
		}
		items[count++] = item;
	}

	public void clear()
	{
		count = 0;
	}

	protected abstract T[] createArray(int size);
}
