package fabrica.ge.data;

import java.lang.reflect.Array;

/**
 * Creates items reflectively, so T needs an accessible no-arg constructor. Otherwise create()
 * throws IllegalStateException.
 */
public class DataPool<T> extends Pool<T> {
	private Class<T> clazz;

	public DataPool(Class<T> clazz) {
		this.clazz = clazz;
		items = createArray(items.length);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected T[] createArray(int count) {
		// Array.newInstance builds a real T[], so the unchecked cast holds. Pool's constructor asks
		// before clazz is set; the array made then is only an Object[], replaced by DataPool's.
		return (T[]) Array.newInstance(clazz == null ? Object.class : clazz, count);
	}

	@Override
	protected T create() {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
