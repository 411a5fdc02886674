// Stand-in for Realm's io.realm.RealmQuery: conditions and sort evaluated over the stand-in store's table.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> type;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> type) {
        this.type = type;
    }

    // Conditions are only ever joined with and(), so a group is the same as no group.
    public RealmQuery<E> beginGroup() {
        return this;
    }

    public RealmQuery<E> endGroup() {
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        // An unknown field name surfaces only when a stored row is tested, so an empty table hides
        // it; Realm throws IllegalArgumentException when the condition is added.
        conditions.add(o -> Objects.equals(Realm.value(o, field), value));
        return this;
    }

    public RealmQuery<E> in(String field, Object[] values) {
        List<Object> list = Arrays.asList(values);
        conditions.add(o -> list.contains(Realm.value(o, field)));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<Object> c = Comparator.comparing(o -> (Comparable) Realm.value(o, field), Comparator.nullsFirst(Comparator.naturalOrder()));
        if (sort == Sort.DESCENDING) c = c.reversed();
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    List<E> evaluate() {
        synchronized (Realm.class) {
            ArrayList<E> rows = new ArrayList<>();
            for (RealmModel o : Realm.table(type).values()) {
                if (conditions.stream().allMatch(c -> c.test(o))) rows.add(type.cast(o));
            }
            if (order != null) rows.sort(order);
            return rows;
        }
    }
}
