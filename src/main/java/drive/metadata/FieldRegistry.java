/*
 * Static lookup tables of metadata fields by name and cleaners by key, both filled once in the
 * class's static initializer. Registration rejects a duplicate name or key by throwing, and
 * because that happens during class initialization the error surfaces as
 * ExceptionInInitializerError on first use of the class. After that, getField is a read-only
 * lookup and cleanUp hands a DataHolder to each registered cleaner.
 */
package drive.metadata;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.drive.d2_2;
import com.google.android.gms.internal.drive.o2_2;
import com.google.android.gms.internal.drive.q2_2;
import com.google.android.gms.internal.drive.y2_2;

import java.util.HashMap;
import java.util.Map;

import fields.NamedField;

/**
 * Registry of metadata fields by name and of cleaners by key.
 */
public final class FieldRegistry {
    /**
     * Field definitions by name.
     */
    private static final Map<String, NamedField<?>> fieldsByName = new HashMap<>();

    /**
     * Cleaners keyed by getKey(), written only by registerCleaner from the static block.
     */
    private static final Map<String, Cleaner> cleanersByKey = new HashMap<>();

    static {
        // Each name may be registered once, and the second registration of any name throws.
        registerField(d2_2.a);
        registerField(d2_2.G);
        registerField(d2_2.x);
        registerField(d2_2.E);
        registerField(d2_2.H);

        registerField(d2_2.n);
        registerField(d2_2.m);
        registerField(d2_2.o);
        registerField(d2_2.p);
        registerField(d2_2.q);
        registerField(d2_2.k);
        registerField(d2_2.s);
        registerField(d2_2.t);
        registerField(d2_2.u);
        registerField(d2_2.C);

        registerField(d2_2.b);
        registerField(d2_2.z);
        registerField(d2_2.d);
        registerField(d2_2.l);
        registerField(d2_2.e);
        registerField(d2_2.f);
        registerField(d2_2.g);
        registerField(d2_2.h);
        registerField(d2_2.w);
        registerField(d2_2.r);
        registerField(d2_2.y);
        registerField(d2_2.A);
        registerField(d2_2.B);
        registerField(d2_2.D);
        registerField(d2_2.I);
        registerField(d2_2.J);

        registerField(d2_2.j);
        registerField(d2_2.i);

        registerField(d2_2.F);
        registerField(d2_2.v);
        registerField(d2_2.c);
        registerField(d2_2.K);
        registerField(d2_2.L);
        registerField(d2_2.M);
        registerField(d2_2.N);
        registerField(d2_2.O);
        registerField(d2_2.P);
        registerField(d2_2.Q);

        registerField(q2_2.a);
        registerField(q2_2.c);
        registerField(q2_2.d);
        registerField(q2_2.e);
        registerField(q2_2.b);
        registerField(q2_2.f);

        registerField(y2_2.a);
        registerField(y2_2.b);

        // These two cleaners must report distinct keys, or the second call throws.
        registerCleaner(com.google.android.gms.drive.metadata.internal.e_2.c);
        registerCleaner(o2_2.c);
    }

    /**
     * Calls clean for all Cleaners registered with this class.
     */
    public static void cleanUp(DataHolder dataHolder) {
        // HashMap iteration order is unspecified, so cleaners must not depend on running before or
        // after one another.
        for (Cleaner cleaner : cleanersByKey.values()) {
            cleaner.clean(dataHolder);
        }
    }

    private static void registerCleaner(Cleaner cleaner) {
        // put stores the new cleaner before the check, so on a duplicate key the later cleaner has
        // already replaced the earlier one when the exception is thrown.
        if (cleanersByKey.put(cleaner.getKey(), cleaner) != null) {
            String valueOf = String.valueOf(cleaner.getKey());
            throw new IllegalStateException(valueOf.length() != 0 ? "A cleaner for key ".concat(valueOf) + " has already been registered" :
                    new String("A cleaner for key ") + " has already been registered");
        }
    }

    private static void registerField(NamedField<?> field) {
        // The check runs before put, so on a duplicate the first registered field stays in place.
        if (fieldsByName.containsKey(field.getName())) {
            String valueOf = String.valueOf(field.getName());
            throw new IllegalArgumentException(valueOf.length() != 0 ? "Duplicate field name registered: ".concat(valueOf) :
                    new String("Duplicate field name registered: "));
        }
        fieldsByName.put(field.getName(), field);
    }

    /**
     * Looks up a field by name.
     */
    public static NamedField<?> getField(String fieldName) {
        // Returns null for a name that was never registered.
        return fieldsByName.get(fieldName);
    }
}
