/*
 * Applies the same rule as NoNullArrayList to a HashSet: single-element calls go through
 * validateForNull and bulk calls through validateCollectionForNull before reaching the inherited
 * method, so a null element or query raises NullArgumentException instead of being stored or
 * looked up.
 */
package zoho.duk.collect;

import com.zoho.commons.exception.NullArgumentException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

public class NoNullHashSet<E> extends HashSet<E> {
    public NoNullHashSet() {
    }

    /**
     * A null in the source aborts construction with NullArgumentException after the copy, so no
     * set containing null is handed back.
     */
    public NoNullHashSet(Collection<? extends E> c) {
        super(c);
        validateCollectionForNull(c);
    }

    public NoNullHashSet(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public NoNullHashSet(int initialCapacity) {
        super(initialCapacity);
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
    public boolean retainAll(Collection<?> c) {
        validateCollectionForNull(c);
        return super.retainAll(c);
    }

    protected void validateForNull(Object o) {
        if (o == null) {
            throw new NullArgumentException();
        }
    }

    /**
     * The whole argument is scanned first, so a failing bulk call makes no change; a null
     * collection gives NullPointerException instead.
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
