// Stand-in for the collection creators inside gson's ConstructorConstructor (lambdas there): kind
// 19 a TreeSet, 20 an ArrayList, 21 a TreeMap.
package app.containers;

import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public final class ContainerFactory implements ObjectConstructor<Object> {
    public final int kind;

    public ContainerFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object construct() {
        switch (kind) {
            case 19:
                return new TreeSet<>();
            case 20:
                return new ArrayList<>();
            default:
                return new TreeMap<>();
        }
    }
}
