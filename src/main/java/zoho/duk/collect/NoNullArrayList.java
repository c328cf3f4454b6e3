/*
 * Wraps ArrayList so that nulls are refused: each overridden single-element method passes its
 * argument through validateForNull, and each bulk method scans the argument collection with
 * validateCollectionForNull, before delegating to the inherited implementation. A rejected call
 * throws NullArgumentException and leaves the list as it was.
 */
package zoho.duk.collect;

import com.zoho.commons.exception.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class NoNullArrayList<E> extends ArrayList<E> {
    public NoNullArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public NoNullArrayList() {
    }

    /**
     * The source is copied first and then scanned, so a null element makes construction fail and
     * the half-built list is never returned.
     */
    public NoNullArrayList(Collection<? extends E> c) {
        super(c);
        validateCollectionForNull(c);
    }

    @Override
    public boolean contains(Object o) {
        validateForNull(o);
        return super.contains(o);
    }

    @Override
    public boolean add(E e) {
        validateForNull(e);
        return super.add(e);
    }

    @Override
    public boolean remove(Object o) {
        validateForNull(o);
        return super.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        validateCollectionForNull(c);
        return super.removeAll(c);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        validateCollectionForNull(c);
        return super.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        validateCollectionForNull(c);
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        validateCollectionForNull(c);
        return super.addAll(index, c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        validateCollectionForNull(c);
        return super.retainAll(c);
    }

    @Override
    public E set(int index, E element) {
        validateForNull(element);
        return super.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        validateForNull(element);
        super.add(index, element);
    }

    @Override
    public int indexOf(Object o) {
        validateForNull(o);
        return super.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        validateForNull(o);
        return super.lastIndexOf(o);
    }

    protected void validateForNull(Object o) {
        if (o == null) {
            throw new NullArgumentException();
        }
    }

    /**
     * Checks every element before any change, so addAll of [a, null] throws without adding a; a
     * null collection itself fails with NullPointerException from requireNonNull instead.
     */
    protected void validateCollectionForNull(Collection<?> c) {
        // Iterate instead of calling contains(null), which null-rejecting collections refuse
        for (Object element : Objects.requireNonNull(c)) {
            if (element == null) {
                throw new NullArgumentException();
            }
        }
    }
}
