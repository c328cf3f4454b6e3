/*
 * Adds nothing but a constructor passing both values to the parent pair.
 */
package zoho.duk.tuple;

/**
 * The same pair as com.zoho.commons.ds.collection.Pair, under the name the cache API uses.
 */
public class Pair<L, R> extends com.zoho.commons.ds.collection.Pair<L, R> {
    public Pair(L left, R right) {
        super(left, right);
    }
}
