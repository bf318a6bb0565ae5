package cyrebex.mrid.error

/** An exception that can occur when manipulating the database. */
sealed class DatabaseException extends Exception

/** An exception raised when creating a record in the database fails. */
case class DatabaseInsertException[A](error: A) extends DatabaseException()

/** An exception raised when updating a record in the database fails. */
case class DatabaseUpdateException[A](error: A) extends DatabaseException()

/** An exception raised when deleting a record in the database fails. */
case class DatabaseDeleteException[A](error: A) extends DatabaseException()
