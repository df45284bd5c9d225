package app.db.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds entities to a shared statement and executes it once per entity.
 *
 * @param <T> The type of the entity this adapter handles.
 */
public abstract class EntityStatementAdapter<T> extends SharedSQLiteStatement {

    /**
     * Creates an adapter for the given database.
     *
     * @param database The database the statement belongs to.
     */
    public EntityStatementAdapter(RoomDatabase database) {
        super(database);
    }

    /**
     * Bind the values from the entity into the statement.
     *
     * @param statement The statement to bind to
     * @param entity    The entity that provides the values to bind.
     */
    protected abstract void bind(SupportSQLiteStatement statement,
                                 final T entity);

    /**
     * Binds and executes the statement for each of the given entities.
     *
     * @param entities The entities to write.
     */
    public final void executeAll(Iterable<T> entities) {
        // An empty iterable still obtains the statement and passes it to release.
        final SupportSQLiteStatement stmt = acquire();
        try {
            for (T entity : entities) {
                bind(stmt, entity);
                stmt.executeInsert();
            }
        } finally {
            // Runs even when bind or executeInsert throws, so entities handled before the failure stay
            // handled and the statement still reaches release.
            release(stmt);
        }
    }

    /**
     * Same as {@link #executeAll(Iterable)} for a single entity.
     */
    public final void execute(T entity) {
        final SupportSQLiteStatement stmt = acquire();
        try {

                bind(stmt, entity);
                stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

}
