/*
 * Unchecked exception that DBUtil.init throws when the MongoDB client can't be built; the
 * constructors pass message and cause to RuntimeException.
 */
package cn.talbevo.platform.task.db;

public class MongoDBInitException extends RuntimeException
{
    public MongoDBInitException()
    {
    }

    public MongoDBInitException(String message)
    {
        super(message);
    }

    public MongoDBInitException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public MongoDBInitException(Throwable cause)
    {
        super(cause);
    }
}
