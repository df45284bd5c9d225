/*
 * Stores SQL text and per-index bind values so a query can be built before a real statement
 * exists, then replays them onto any SupportSQLiteProgram through bindTo. obtain takes an instance
 * from a shared pool or creates one, and release returns it to the pool. Every pool access
 * synchronizes on the map. Each bind call writes a type code and a value into parallel arrays at
 * its index.
 */
package app.db.entity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Records binds per 1-based index and replays them onto another SupportSQLiteProgram. Instances
 * are pooled by capacity.
 */
public class BindableQuery implements SupportSQLiteQuery,
        SupportSQLiteProgram {

    private volatile String sql;

    final long[] longs;

    final double[] doubles;

    final String[] strings;

    final byte[][] blobs;

    /**
     * Array size minus one, and also the pool key, so an instance can serve any request whose
     * argumentCount is up to this value.
     */
    final int capacity;

    // binding type per index: 1 null, 2 long, 3 double, 4 string, 5 blob
    private final int[] types;

    /**
     * Count of indexes that bindTo replays and getArgCount reports; a pooled instance may have
     * this smaller than capacity.
     */
    int bindCount;

    /**
     * Holds at most one idle instance per capacity, because put in release replaces any instance
     * already stored under the same key.
     */
    static final TreeMap<Integer, BindableQuery> sPool = new TreeMap<>();

    private BindableQuery(int capacity) {
        this.capacity = capacity;
        // because binds are 1-indexed we add 1 to the size.
        int limit = capacity + 1;
        types = new int[limit];
        longs = new long[limit];
        doubles = new double[limit];
        strings = new String[limit];
        blobs = new byte[limit][];
    }


    /**
     * ceilingEntry picks the smallest pooled capacity not below argumentCount. For example, with
     * capacities 4 and 8 pooled, a request for 5 takes the 8 instance with bindCount 5 and leaves
     * 4 in the pool.
     */
    public static BindableQuery obtain(String query, int argumentCount) {
        synchronized (sPool) {
            Map.Entry<Integer, BindableQuery> entry =
                    sPool.ceilingEntry(argumentCount);
            if (entry != null) {
                sPool.remove(entry.getKey());
                BindableQuery stmt = entry.getValue();
                // init keeps earlier types and values, so every index up to bindCount must be
                // bound again before bindTo.
                stmt.init(query, argumentCount);
                return stmt;
            }
        }
        BindableQuery stmt = new BindableQuery(argumentCount);
        stmt.init(query, argumentCount);
        return stmt;
    }

    // called while holding the pool lock
    private static void trimPool() {
        // Once more than 15 instances are pooled, the largest capacities are removed until 10
        // remain; for example, 16 entries lose their 6 biggest keys.
        if (sPool.size() > 15) {
            // do trim out of pool
            final int desiredSize = 10;
            int cnt = sPool.size() - desiredSize;
            Iterator<Integer> iterator = sPool.descendingKeySet().iterator();
            while (cnt-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void bindString(int index, String value) {
        // Index is 1-based and must lie in 1..capacity, otherwise the array write throws
        // ArrayIndexOutOfBoundsException.
        types[index] = 4;
        strings[index] = value;
    }

    @Override
    public void bindNull(int index) {
        types[index] = 1;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = 3;
        doubles[index] = value;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public int getArgCount() {
        return bindCount;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Type code 0, which a new instance holds at any index never bound, matches no case, so
        // nothing is bound there.
        for (int index = 1; index <= bindCount; index++) {
            switch(types[index]) {
                case 1:
                    program.bindNull(index);
                    break;
                case 2:
                    program.bindLong(index, longs[index]);
                    break;
                case 3:
                    program.bindDouble(index, doubles[index]);
                    break;
                case 4:
                    program.bindString(index, strings[index]);
                    break;
                case 5:
                    program.bindBlob(index, blobs[index]);
                    break;
            }
        }
    }

    @Override
    public void clearBindings() {
        // Long and double values are kept but ignored, because every index now carries the null
        // code.
        Arrays.fill(types, 1);
        Arrays.fill(strings, null);
        Arrays.fill(blobs, null);
    }

    @Override
    public void close() {
        // not used
    }

    void init(String query, int argumentCount) {
        this.sql = query;
        this.bindCount = argumentCount;
    }

    public void release() {
        synchronized (sPool) {
            sPool.put(capacity, this);
            trimPool();
        }
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = 2;
        longs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = 5;
        blobs[index] = value;
    }
}
