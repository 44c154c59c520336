package fabrica.ge.data;

/**
 * Application-wide pool for any kind of object. Note: allocated objects must be returned to the pool after use.
 */
public abstract class Pool<T> implements DataSource<T> {
	/**
	 * Slots 0..size-1 are handed out. Slots from size on hold freed objects kept for reuse, or
	 * null.
	 */
	public T[] items;
	public int size;

	public Pool() {
		items = createArray(32);
	}

	/**
	 * @return The first available item, or creates a new one.
	 */
	@Override
	public T alloc() {
		// Grows by 32 slots once every slot is in use, e.g. 32 to 64.
		if (size > items.length - 1) {
			expandCapacity();
		}

		T entity = items[size];
		// Null means the slot was never filled. Otherwise a freed object is returned as is,
		// without any reset.
		if (entity == null) {
			entity = create();
			items[size] = entity;
		}


		size++;
		return entity;
	}

	private void expandCapacity() {
		T[] newItems = createArray(items.length + 32);
		System.arraycopy(items, 0, newItems, 0, items.length);
		items = newItems;
	}

	public void reverse() {
		T[] newItems = createArray(items.length);
		int x = 0;

		// Only the live items are copied in reverse order. Spare freed objects beyond size are
		// dropped.
		for (int i = this.size-1; i>=0; i--) {
			newItems[x] = items[i];
			x++;
		}

		items = newItems;
	}

	protected abstract T[] createArray(int count);

	protected abstract T create();

    /**
     * Free the specified item, so that it can be reused.
     */
    @Override
    public void free(T entity) {
		// Matches by identity. An object outside the live range is ignored.
		for (int i = 0; i < size; i++) {
			if (items[i] == entity) {
				free(i);
				break;
			}
		}
    }

	public void free(int index) {
		// Swaps with the last live item, so live order is not kept. E.g. size 3, free(0): item 2
		// moves to slot 0, the freed item goes to slot 2, size becomes 2.
		size--;
		T entity = items[index];
		items[index] = items[size];
		items[size] = entity;
	}

	/**
	 * Shifts every remaining item down one, so cost grows with size.
	 */
	public T poll() {
		T entity = items[0];
		size--;

		for (int i = 0; i < size; i++) {
			items[i] = items[i+1];
		}
		// The polled object leaves the pool, so the slot freed at the end keeps no live object.
		items[size] = null;

		return entity;
	}

    public void freeAll() {
        // Objects stay in the array and are reused by later alloc calls.
        size = 0;
    }

    public void dispose() {
		items = null;
    }

}
