/*
 * Pool-style contract: alloc hands out an object to fill, and free gives it back.
 */
package fabrica.ge.data;

/**
 * Hands out objects to fill and takes them back when they are no longer used.
 */
public interface DataSource<T> {

    T alloc();

    void free(T data);
}
