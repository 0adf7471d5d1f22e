// Stand-in for the collection creators inside gson's ConstructorConstructor (lambdas there): kind
// 20 a LinkedHashSet, 21 a ConcurrentSkipListMap, 22 a LinkedHashMap.
package app.apply;

import com.google.gson.internal.ObjectConstructor;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentSkipListMap;

public final class CollectionFactory implements ObjectConstructor<Object> {
    public final int kind;

    public CollectionFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object construct() {
        switch (kind) {
            case 20:
                return new LinkedHashSet<>();
            case 21:
                return new ConcurrentSkipListMap<>();
            default:
                return new LinkedHashMap<>();
        }
    }
}
