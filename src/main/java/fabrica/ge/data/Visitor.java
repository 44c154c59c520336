/*
 * Callback that receives items one at a time through visit.
 */
package fabrica.ge.data;

public interface Visitor<T> {

    void visit(T item);
}
