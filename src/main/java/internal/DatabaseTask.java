/*
 * One unit of work that is given a database handle and returns any result as an Object.
 */
package internal;

/** Work run against an open database; the argument is the SQLiteDatabase. */
public interface DatabaseTask {
    Object execute(Object db);
}
