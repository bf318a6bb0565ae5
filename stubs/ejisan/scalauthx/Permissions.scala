// Stand-in for the unserved scalauthx library: only the members this project calls.
package ejisan.scalauthx

/** The permissions an ACE can allow or deny in a realm. */
object Permissions extends Enumeration {
  val View, Edit, Create, Delete, Undelete = Value
}
